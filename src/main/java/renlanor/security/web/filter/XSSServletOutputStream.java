/*
 * Collects every byte written to it in the caller's ByteArrayOutputStream, so a filter can read
 * and rewrite the body before it is sent.
 */
package renlanor.security.web.filter;

import java.io.ByteArrayOutputStream;

import javax.servlet.ServletOutputStream;
import javax.servlet.WriteListener;

/**
 * 응답 본문을 주어진 ByteArrayOutputStream 에 모으는 출력 스트림.
 */
public class XSSServletOutputStream extends ServletOutputStream {

    private final ByteArrayOutputStream baos;

    public XSSServletOutputStream(ByteArrayOutputStream baos) {
        this.baos = baos;
    }

    @Override
    public void write(int b) {
        baos.write(b);
    }

    @Override
    public boolean isReady() {
        return true;
    }

    @Override
    public void setWriteListener(WriteListener writeListener) {
    }

    public byte[] getByteArray() {
        return baos.toByteArray();
    }
}
