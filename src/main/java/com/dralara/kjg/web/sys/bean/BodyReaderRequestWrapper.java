/*
 * Wraps a servlet request so its body can be read more than once. The constructor reads the whole
 * body into memory. Each getInputStream or getReader call then returns a fresh stream over that
 * byte array, decoded with the request's encoding or, if none is set, UTF-8.
 */
package com.dralara.kjg.web.sys.bean;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

import javax.servlet.ReadListener;
import javax.servlet.ServletInputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;

/**
 * @description: 缓存请求体的request包装，body可被多次读取
 */
public class BodyReaderRequestWrapper extends HttpServletRequestWrapper {

    private final byte[] body;

    public BodyReaderRequestWrapper(HttpServletRequest request) throws IOException {
        super(request);
        // The original stream is consumed here, so the wrapper must be created before anything
        // else reads the body.
        body = request.getInputStream().readAllBytes();
    }

    private Charset charset() {
        String enc = getCharacterEncoding();
        // Charset.forName throws for an unknown encoding name.
        return null == enc ? StandardCharsets.UTF_8 : Charset.forName(enc);
    }

    @Override
    public ServletInputStream getInputStream() {
        ByteArrayInputStream in = new ByteArrayInputStream(body);
        return new ServletInputStream() {
            @Override
            public int read() {
                return in.read();
            }

            @Override
            public int read(byte[] b, int off, int len) {
                return in.read(b, off, len);
            }

            @Override
            public boolean isFinished() {
                // True once every cached byte has been read.
                return in.available() == 0;
            }

            @Override
            public boolean isReady() {
                return true;
            }

            @Override
            public void setReadListener(ReadListener readListener) {
                // Asynchronous reading is not supported.
                throw new UnsupportedOperationException();
            }
        };
    }

    @Override
    public BufferedReader getReader() {
        return new BufferedReader(new InputStreamReader(getInputStream(), charset()));
    }
}
