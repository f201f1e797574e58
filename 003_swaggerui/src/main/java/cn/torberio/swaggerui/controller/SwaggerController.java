/*
 * Exposes a GET endpoint, getBasic, whose query parameters describe a request to another server,
 * and returns that server's response body as the reply. All the work is delegated to
 * HttpClientUtils.requestUrl, which also gets the servlet request and response so it can copy
 * cookies and headers in and upstream headers out.
 */
package cn.torberio.swaggerui.controller;

import cn.torberio.swaggerui.util.HttpClientUtils;

import java.io.IOException;
import java.net.URISyntaxException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
public class SwaggerController {

    private static final Logger log = LoggerFactory.getLogger(SwaggerController.class);


    @Autowired
    HttpClientUtils httpClientUtils;

    @GetMapping("getBasic")
    public String getBasic(
            @RequestParam(required = false, defaultValue = "http") String agreement,
            @RequestParam(required = true, defaultValue = "localhost") String domain,
            @RequestParam(required = false, defaultValue = "80") String port,
            @RequestParam(required = true, defaultValue = "/") String path,
            @RequestParam(required = true, defaultValue = "GET") String method,
            @RequestParam(required = true, defaultValue = "") String param,
            HttpServletRequest request,
            HttpServletResponse response
    ) throws IOException, URISyntaxException {
        return httpClientUtils.requestUrl(agreement, domain, port, path, method, param, request, response);
    }
}
