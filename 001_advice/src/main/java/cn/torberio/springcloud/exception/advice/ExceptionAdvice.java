/*
 * Turns exceptions thrown from controllers into a BaseResponse failure body, passing
 * GlobalException messages to the client and replacing all others with a fixed message.
 */
package cn.torberio.springcloud.exception.advice;

import cn.torberio.springcloud.exception.global.GlobalException;
import cn.torberio.springcloud.util.model.BaseResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.web.bind.annotation.ControllerAdvice;
import org.springframework.web.bind.annotation.ExceptionHandler;
import org.springframework.web.bind.annotation.ResponseBody;

@ControllerAdvice//全局异常处理
public class ExceptionAdvice {
	private Logger logger = LoggerFactory.getLogger(ExceptionAdvice.class);
	
	@ResponseBody//将方法的返回写到response
	@ExceptionHandler({GlobalException.class,Exception.class})
	public BaseResponse errorHandler(Exception e) {
		// A GlobalException's message is shown to the caller, so it is logged at info without a
		// stack trace.
		if(e instanceof GlobalException) {//自定义异常
			logger.info(e.getMessage());
			return BaseResponse.fail(e.getMessage());
		}else {//系统异常
			// Any other exception logs its full stack trace at error level, but the client sees
			// only the generic text.
			logger.error(e.getMessage(), e);
			return BaseResponse.fail("系统出现异常,请联系管理员");
		}
	}
}
