/*
 * Runs the application on a random port and checks its HTTP behaviour under three settings of
 * configitem.hasor: unset, readonly and full. Tests seed API rows directly with SQL through
 * JdbcTemplate, then check which UI endpoints answer or return 401 and whether a published path
 * serves its script's result. Each nested class starts its own context with the property set, but
 * it reads and writes data through the outer instance's JdbcTemplate.
 */
package com.bellerex.hasor;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Map;

import com.bellerex.hasor.config.HasorConfig;

import org.junit.jupiter.api.Nested;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.context.SpringBootTest.WebEnvironment;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.test.util.ReflectionTestUtils;

@SpringBootTest(webEnvironment = WebEnvironment.RANDOM_PORT)
class HasorApplicationTests {

	@Autowired
	TestRestTemplate rest;

	@Autowired
	JdbcTemplate jdbcTemplate;

	/**
	 * Writes a draft row and a released row with the same id, method GET and a script returning 7.
	 * "replace into" lets the same id be seeded again on every run without key conflicts.
	 */
	void release(Integer id, String path) {
		jdbcTemplate.update("replace into interface_info (api_id, api_method, api_path, api_status, api_type, api_script, api_option)"
				+ " values (?, ?, ?, ?, ?, ?, ?)", id, "GET", path, 1, "DataQL", "return 7;", "{}");
		jdbcTemplate.update("replace into interface_release (pub_id, pub_api_id, pub_method, pub_path, pub_status, pub_type, pub_script, pub_script_ori)"
				+ " values (?, ?, ?, ?, ?, ?, ?, ?)", id, id, "GET", path, 0, "DataQL", "return 7;", "return 7;");
	}

	@Test
	void firstStartCreatesTablesAndServesUi() throws Exception {
		// Expects exactly two tables with the interface_ prefix after startup, matching the
		// interface_info and interface_release tables used below.
		assertEquals(2, jdbcTemplate.queryForList("show tables like 'interface_%'").size());
		HasorConfig config = new HasorConfig();
		ReflectionTestUtils.setField(config, "jdbcTemplate", jdbcTemplate);
		// Builds HasorConfig outside Spring, injects its field by reflection, and expects no
		// initializer now that the tables exist.
		assertNull(config.dataSourceInitializer(jdbcTemplate.getDataSource()));
		assertEquals(200, rest.getForEntity("/interface-ui/", String.class).getStatusCodeValue());
	}

	@Test
	void executeCallsApiAndRefusesUi() {
		release(101, "/api/execute");
		// The released script returns 7, so the JSON body must carry "value":7.
		assertTrue(rest.getForObject("/api/execute", String.class).contains("\"value\":7"));
		// With configitem.hasor unset, the UI's API endpoints answer 401.
		assertEquals(401, rest.getForEntity("/interface-ui/api/api-list", String.class).getStatusCodeValue());
	}

	@Nested
	@SpringBootTest(webEnvironment = WebEnvironment.RANDOM_PORT, properties = "configitem.hasor=readonly")
	class ReadOnly {

		@Autowired
		TestRestTemplate rest;

		@Test
		void listsApisButRefusesPublishAndCall() {
			release(102, "/api/readonly");
			assertTrue(rest.getForObject("/interface-ui/api/api-list", String.class).contains("/api/readonly"));
			// In readonly mode publishing is refused with HTTP 401, and calling the released path
			// yields a body whose code is 401 instead of the script result.
			assertEquals(401, rest.postForEntity("/interface-ui/api/publish?id=102", null, String.class).getStatusCodeValue());
			assertTrue(rest.getForObject("/api/readonly", String.class).contains("\"code\":401"));
		}
	}

	@Nested
	@SpringBootTest(webEnvironment = WebEnvironment.RANDOM_PORT, properties = "configitem.hasor=full")
	class Full {

		@Autowired
		TestRestTemplate rest;

		@Test
		void savesPublishesListsAndCallsApi() {
			jdbcTemplate.execute("create or replace table demo (id int, name varchar(9))");
			jdbcTemplate.update("insert into demo values (?, ?), (?, ?), (?, ?)", 1, "a", 2, "b", 3, "c");
			// Removes any earlier row for this path so that the first save with id -1 is not
			// rejected.
			jdbcTemplate.update("delete from interface_info where api_path = ?", "/api/demos");
			Map<String, Object> api = Map.of("id", -1, "select", "GET", "apiPath", "/api/demos", "codeType", "DataQL",
					"codeValue", "var q = @@sql(n)<% select * from demo where id <= #{n} %>; return q(${n});", "optionInfo", Map.of());
			// The "result" field of the save response holds the id, which is then used to publish.
			Object id = rest.postForObject("/interface-ui/api/save-api?id=-1", api, Map.class).get("result");
			assertTrue(rest.postForObject("/interface-ui/api/publish?id=" + id, Map.of("id", id), String.class).contains("\"success\":true"));
			assertTrue(rest.getForObject("/interface-ui/api/api-list", String.class).contains("/api/demos"));
			// With n=2 the query keeps ids 1 and 2 of the three demo rows, printed by
			// Map.toString.
			assertEquals("[{id=1, name=a}, {id=2, name=b}]", rest.getForObject("/api/demos?n=2", Map.class).get("value").toString());
			// A second save of the same path with id -1 is expected to fail.
			assertTrue(rest.postForObject("/interface-ui/api/save-api?id=-1", api, String.class).contains("\"success\":false"));
		}
	}
}
