/*
 * Checks that the exception advice answers a GlobalException with JSON whose message is the
 * exception's own text, while any other runtime exception gets a fixed system message instead. A
 * standalone MockMvc wires the nested controller to the advice without starting a Spring context.
 */
package cn.torberio.springcloud.exception.advice;

import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

import cn.torberio.springcloud.exception.global.GlobalException;

import org.junit.jupiter.api.Test;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.setup.MockMvcBuilders;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RestController;

class ExceptionAdviceTest {

	@RestController
	static class ThrowingController {
		@GetMapping("global")
		public String global() {
			throw new GlobalException("用户不存在");
		}

		@GetMapping("system")
		public String system() {
			throw new RuntimeException("boom");
		}
	}

	/**
	 * In standalone setup the advice must be registered here; without it no handler would turn the
	 * thrown exceptions into a JSON body.
	 */
	private final MockMvc mockMvc = MockMvcBuilders.standaloneSetup(new ThrowingController())
			.setControllerAdvice(new ExceptionAdvice()).build();

	@Test
	void globalExceptionGivesItsOwnMessage() throws Exception {
		mockMvc.perform(get("/global")).andExpect(jsonPath("$.message").value("用户不存在"));
	}

	@Test
	void otherExceptionGivesSystemMessage() throws Exception {
		mockMvc.perform(get("/system")).andExpect(jsonPath("$.message").value("系统出现异常,请联系管理员"));
	}
}
