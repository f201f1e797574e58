/*
 * Forwards one HTTP call from a servlet request to a target built from separate scheme, host,
 * port, path and query strings, using Apache HttpClient. The caller's cookies and headers go out
 * with it, the Host header is rewritten to the target, and the upstream headers come back onto the
 * servlet response. The body is returned as a string. Each call builds and closes its own client
 * and cookie store, so nothing is shared between calls.
 */
package cn.torberio.swaggerui.util;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.List;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang.StringUtils;
import org.apache.http.Header;
import org.apache.http.client.CookieStore;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.impl.cookie.BasicClientCookie;
import org.apache.http.util.EntityUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

@Component
public class HttpClientUtils {

    private static final Logger log = LoggerFactory.getLogger(HttpClientUtils.class);


    /**
     * Each constant is named for the URL part it follows and is placed by requestUrl when the URL
     * is joined.
     */
    private static final String AGREEMENT_AFTER = "://";
    private static final String DOMAIN_AFTER = ":";
    private static final String PORT_AFTER = "/";
    private static final String GETPARAM_AFTER = "?";

    /**
     * Compared against header names after upper-casing, so "Host" and "host" both match.
     */
    private static final String HOST = "HOST";

    /*响应体会重新写出,这些头不转给调用方*/
    private static final List<String> SKIPPED_HEADERS = Arrays.asList(
            "CONNECTION", "KEEP-ALIVE", "TRANSFER-ENCODING", "CONTENT-LENGTH", "TE", "TRAILER", "UPGRADE");


    public String requestUrl(
            String agreement,
            String domain,
            String port,
            String path,
            String method,
            String param,
            HttpServletRequest request,
            HttpServletResponse response) throws IOException, URISyntaxException {

        // The incoming cookies are copied into a fresh store and rebound to the target domain, so
        // HttpClient will send them there. A blank cookie path falls back to "/".
        CookieStore cookieStore = new BasicCookieStore();
        Cookie[] cookies = request.getCookies();
        if (cookies != null) {
            log.info("设置cookie=====================");
            for (Cookie cookie : cookies) {
                BasicClientCookie basicClientCookie = new BasicClientCookie(cookie.getName(), cookie.getValue());
                basicClientCookie.setDomain(domain);
                basicClientCookie.setPath(StringUtils.isNotBlank(cookie.getPath()) ? cookie.getPath() : "/");
                log.info("cookie:{}", basicClientCookie.getName());
                cookieStore.addCookie(basicClientCookie);
            }
        }

        CloseableHttpClient httpClient = HttpClients.custom().setDefaultCookieStore(cookieStore).build();

        StringBuilder urlBuilder = new StringBuilder();

        urlBuilder.append(agreement)
                .append(AGREEMENT_AFTER)
                .append(domain);
        if (!"80".equals(port)
                && !"443".equals(port)) {
            urlBuilder.append(DOMAIN_AFTER).append(port);
        }


        // Adds the separating slash only when path lacks one, so "/x" and "x" give the same URL.
        if (path.indexOf(PORT_AFTER) == 0) {
            urlBuilder.append(path);
        } else {
            urlBuilder.append(PORT_AFTER).append(path);
        }

        if (StringUtils.isNotBlank(param)) {
            urlBuilder.append(GETPARAM_AFTER).append(param);
        }

        log.info("{}请求:url={}", method, urlBuilder.toString());


        final String requestMethod = method.toUpperCase();
        // An anonymous HttpRequestBase reports whatever upper-cased method name was given. Since
        // this type carries no entity, no request body is sent.
        HttpRequestBase httpRequestBase = new HttpRequestBase() {
            @Override
            public String getMethod() {
                return requestMethod;
            }
        };

        // URI.create throws IllegalArgumentException if the joined string is not a valid URI, for
        // example when param has unescaped spaces.
        httpRequestBase.setURI(URI.create(urlBuilder.toString()));

        // The builder is reused for the Host value. Here only port 80 is dropped, so port 443
        // gives "api:443".
        urlBuilder.delete(0, urlBuilder.length());
        urlBuilder.append(domain);
        if (!"80".equals(port)){
            urlBuilder.append(DOMAIN_AFTER).append(port);
        }

        log.info("设置请求头header=================");
        Enumeration<String> headerNames = request.getHeaderNames();

        while (headerNames.hasMoreElements()) {
            String headerName = headerNames.nextElement();
            // Every header except Host is copied as-is. getHeader returns one value per name, and
            // setHeader replaces any earlier value with that name.
            String headerValue = HOST.equals(headerName.toUpperCase()) ?
                    urlBuilder.toString() :
                    request.getHeader(headerName);
            log.info("header:{}", headerName);
            httpRequestBase.setHeader(headerName, headerValue);

        }

        CloseableHttpResponse httpResponse = httpClient.execute(httpRequestBase);


        log.info("设置响应的header");
        Header[] allHeaders = httpResponse.getAllHeaders();
        if (allHeaders != null) {
            for (Header header : allHeaders) {
                log.info("{}", header.getName());
                // These headers are matched upper-case and skipped, because the body is re-emitted
                // as a string by the controller.
                if (SKIPPED_HEADERS.contains(header.getName().toUpperCase())) {
                    continue;
                }
                response.addHeader(header.getName(), header.getValue());
            }
        }

        /*获取响应数据*/
        String responseEntityStr = httpResponse.getEntity() == null ? "" : EntityUtils.toString(httpResponse.getEntity());
        // The response is closed first and then the client, releasing the connection before the
        // client shuts down.
        httpResponse.close();
        httpClient.close();
        log.info("响应数据:{}", responseEntityStr);
        return responseEntityStr;
    }

}
