/*
 * Tests the request and response rules behind every API call against a local HttpServer. serve
 * starts that server on a free port and points the static NetworkConfig.baseUrl at it. Each
 * exchange stores the request body in body and answers with reply. record builds a callback that
 * puts either the bean or an "errcode:errmsg" string into result, which the tests then wait for
 * with TestSupport.until. The server thread and the callback write these shared fields while the
 * test thread reads them.
 */
package cc.dradebex.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import cc.dradebex.TestSupport;
import cc.dradebex.shelltree.area.AreaBean;
import cc.dradebex.shelltree.home.beans.HomeBean;
import cc.dradebex.shelltree.repo.TabRepository;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.List;
import java.util.Scanner;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The rules every API call rests on: SignInterceptor signs the JSON body, fills a missing data,
 * and BeanCallback turns errcode and transport failures into onError.
 */
@RunWith(RobolectricTestRunner.class)
public class NetworkConfigTest {

    private HttpServer server;
    private String body;
    private String reply;
    private Object result;

    private void serve(String answer) throws Exception {
        reply = answer;
        // Port 0 lets the system choose a free port, which is read back below to build baseUrl.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // The "\\A" delimiter makes next() return the whole request body as one token.
            body = new Scanner(exchange.getRequestBody(), "UTF-8").useDelimiter("\\A").next();
            byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
        // baseUrl is static, so every later request in this test goes to this server until another
        // test sets it again.
        NetworkConfig.baseUrl = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void tearDown() {
        if (server != null) {
            server.stop(0);
        }
    }

    private <T> ResultCallback<T> record() {
        return new ResultCallback<T>() {
            @Override
            public void onSuccess(T res) {
                result = res;
            }

            @Override
            public void onError(int errcode, String errmsg) {
                // Errors become a String, so a test can tell them from a bean with instanceof and
                // check code and message in one assertEquals.
                result = errcode + ":" + errmsg;
            }
        };
    }

    @Test
    public void bodyIsSignedOverParamsAndMissingDataIsFilled() throws Exception {
        serve("{\"errcode\":0,\"errmsg\":\"\"}");
        AreaBean area = new AreaBean();
        area.id = "310100";
        area.name = "上海";
        TabRepository.getInstance().loadHome(area, this.<HomeBean>record());
        TestSupport.until(() -> result != null);

        JsonObject sent = new JsonParser().parse(body).getAsJsonObject();
        // The expected sign input lists the params in key order with the app key last; for this
        // area it reads areaId=310100&areaName=上海&location=0.0,0.0&key= followed by
        // NetworkConfig.appKey.
        String text = "areaId=310100&areaName=上海&location=0.0,0.0&key=" + NetworkConfig.appKey;
        // %032X prints the digest as 32 uppercase hex digits and keeps any leading zeros that
        // BigInteger would otherwise drop.
        String md5 = String.format("%032X", new BigInteger(1, MessageDigest.getInstance("MD5").digest(text.getBytes())));
        assertEquals(md5, sent.get("sign").getAsString());
        assertEquals("json", sent.get("_datatype").getAsString());
        assertTrue(result instanceof HomeBean);
    }

    @Test
    public void errcodeAndUnreachableServerReachOnError() throws Exception {
        serve("{\"errcode\":5,\"errmsg\":\"地区不存在\",\"data\":null}");
        TabRepository.getInstance().loadAreas(this.<List<AreaBean>>record());
        TestSupport.until(() -> result != null);
        // An errcode other than 0 reaches onError with the server's own code and message, even
        // though data is null.
        assertEquals("5:地区不存在", result);

        server.stop(0);
        // Reset so that the wait below needs the second call's callback and does not pass at once
        // on the earlier error.
        result = null;
        TabRepository.getInstance().loadAreas(this.<List<AreaBean>>record());
        TestSupport.until(() -> result != null);
        // With the server stopped, the transport failure arrives as errcode 600 with this message.
        assertEquals("600:当前网络信号不稳定，请下拉刷新~", result);
    }
}
