/*
 * Captures a response body and can write the output-stream part of it, with script-like content
 * removed, to a caller-supplied stream. getWriter writes into the in-memory baos as UTF-8, while
 * getOutputStream lazily creates an XSSServletOutputStream given its own new ByteArrayOutputStream
 * rather than baos. setFilteredContent decodes the stream path's bytes as UTF-8, runs stripXSS and
 * writes the result; writer text is only returned, unfiltered, by getStringFromPrintWriter.
 * getOutputStream must be called before getByteArray or setFilteredContent, since the stream is
 * null until then.
 */
package renlanor.security.web.filter;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.nio.charset.Charset;
import java.util.regex.Pattern;

import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpServletResponseWrapper;

public class XSSResponseWrapper extends HttpServletResponseWrapper {

    /**
     * Default replacement text, kept by the one-argument constructor.
     */
    String replaceAttributeName = "__UNSUPPORTED_XSS_ATTRIBUTE__";
    protected XSSServletOutputStream servletOutputStream;
    protected ByteArrayOutputStream baos;
    protected PrintWriter pw;

    /**
     * Matches are deleted in array order, so whole script pairs on one line go first, then stray
     * closing and opening script tags. For example, src="x.js" inside <img src="x.js"> is removed,
     * leaving <img >.
     */
    static Pattern[] emptyPatterns = new Pattern[]{
            Pattern.compile("<script>(.*?)</script>", Pattern.CASE_INSENSITIVE),
            Pattern.compile("<object>(.*?)</object>", Pattern.CASE_INSENSITIVE),
            Pattern.compile("</script>", Pattern.CASE_INSENSITIVE),
            Pattern.compile("<script(.*?)>", Pattern.DOTALL | Pattern.MULTILINE | Pattern.CASE_INSENSITIVE),
            Pattern.compile("src[\r\n]*=[\r\n]*\\'(.*?)\\'", Pattern.DOTALL | Pattern.MULTILINE | Pattern.CASE_INSENSITIVE),
            Pattern.compile("src[\r\n]*=[\r\n]*\\\"(.*?)\\\"", Pattern.DOTALL | Pattern.MULTILINE | Pattern.CASE_INSENSITIVE),
            Pattern.compile("eval\\((.*?)\\)", Pattern.DOTALL | Pattern.MULTILINE | Pattern.CASE_INSENSITIVE),
            Pattern.compile("expression\\((.*?)\\)", Pattern.DOTALL | Pattern.MULTILINE | Pattern.CASE_INSENSITIVE),
            Pattern.compile("javascript:", Pattern.CASE_INSENSITIVE),
            Pattern.compile("vbscript:", Pattern.CASE_INSENSITIVE)};

    /**
     * Each pattern matches an event name and lazily everything up to the next '=', across lines,
     * and the whole match becomes replaceAttributeName; e.g. <body onload="f()"> turns into <body
     * __UNSUPPORTED_XSS_ATTRIBUTE__"f()"> with the default text.
     */
    static Pattern[] attributePatterns = new Pattern[]{
            Pattern.compile("onafterprint(.*?)=", Pattern.DOTALL | Pattern.MULTILINE | Pattern.CASE_INSENSITIVE),
            Pattern.compile("onbeforeprint(.*?)=", Pattern.DOTALL | Pattern.MULTILINE | Pattern.CASE_INSENSITIVE),
            Pattern.compile("onbeforeunload(.*?)=", Pattern.DOTALL | Pattern.MULTILINE | Pattern.CASE_INSENSITIVE),
            Pattern.compile("onerror(.*?)=", Pattern.DOTALL | Pattern.MULTILINE | Pattern.CASE_INSENSITIVE),
            Pattern.compile("onhashchange(.*?)=", Pattern.DOTALL | Pattern.MULTILINE | Pattern.CASE_INSENSITIVE),
            Pattern.compile("onload(.*?)=", Pattern.DOTALL | Pattern.MULTILINE | Pattern.CASE_INSENSITIVE),
            Pattern.compile("onmessage(.*?)=", Pattern.DOTALL | Pattern.MULTILINE | Pattern.CASE_INSENSITIVE),
            Pattern.compile("onoffline(.*?)=", Pattern.DOTALL | Pattern.MULTILINE | Pattern.CASE_INSENSITIVE),
            Pattern.compile("ononline(.*?)=", Pattern.DOTALL | Pattern.MULTILINE | Pattern.CASE_INSENSITIVE),
            Pattern.compile("onpagehide(.*?)=", Pattern.DOTALL | Pattern.MULTILINE | Pattern.CASE_INSENSITIVE),
            Pattern.compile("onpageshow(.*?)=", Pattern.DOTALL | Pattern.MULTILINE | Pattern.CASE_INSENSITIVE),
            Pattern.compile("onpopstate(.*?)=", Pattern.DOTALL | Pattern.MULTILINE | Pattern.CASE_INSENSITIVE),
            Pattern.compile("onresize(.*?)=", Pattern.DOTALL | Pattern.MULTILINE | Pattern.CASE_INSENSITIVE),
            Pattern.compile("onstorage(.*?)=", Pattern.DOTALL | Pattern.MULTILINE | Pattern.CASE_INSENSITIVE),
            Pattern.compile("onunload(.*?)=", Pattern.DOTALL | Pattern.MULTILINE | Pattern.CASE_INSENSITIVE),};

    public XSSResponseWrapper(HttpServletResponse response)
    {
        super(response);
        // baos exists from construction, so getWriter and getStringFromPrintWriter can use it at
        // any time.
        this.baos = new ByteArrayOutputStream();
    }

    public XSSResponseWrapper(HttpServletResponse response, String replaceAttributeName)
    {
        super(response);
        this.replaceAttributeName = replaceAttributeName;
        this.baos = new ByteArrayOutputStream();
    }

    @Override
    public ServletOutputStream getOutputStream() throws IOException {
        if (this.servletOutputStream == null) {
            // Created on the first call and reused afterwards.
            this.servletOutputStream = new XSSServletOutputStream(new ByteArrayOutputStream());
        }
        return servletOutputStream;
    }

    @Override
    public PrintWriter getWriter() throws IOException {
        if (this.pw == null) {
            // The writer always encodes UTF-8, independent of the response's character encoding,
            // matching the UTF-8 decode in getStringFromPrintWriter.
            this.pw = new PrintWriter(new OutputStreamWriter(this.baos, Charset.forName("UTF-8")));
        }
        return this.pw;
    }

    /**
     * Null is returned as is; all tag patterns are applied before the attribute patterns, each on
     * the result of the previous one.
     */
    protected String stripXSS(String value) {
        if (value != null) {
            for (Pattern tagPattern : emptyPatterns) {
                value = tagPattern.matcher(value).replaceAll("");
            }

            for (Pattern attributePattern : attributePatterns) {
                value = attributePattern.matcher(value).replaceAll(replaceAttributeName);
            }
        }

        return value;
    }

    public String getStringFromPrintWriter() {
        if (this.pw != null) {
            // Flushing pushes text still held in the PrintWriter and its OutputStreamWriter into
            // baos; without it the result can miss recent writes.
            this.pw.flush();
        }
        return new String(this.baos.toByteArray(), Charset.forName("UTF-8"));
    }

    public byte[] getByteArray() {
        // Throws NullPointerException when getOutputStream was never called.
        return this.servletOutputStream.getByteArray();
    }

    public void setFilteredContent(OutputStream outputStream) {
        // The captured bytes are read as UTF-8 before filtering.
        String originStr = new String(getByteArray(), Charset.forName("UTF-8"));
        String stripStr;

        try {
            stripStr = stripXSS(originStr);
            outputStream.write(stripStr.getBytes(Charset.forName("UTF-8")));
        } catch (IOException e) {
            e.printStackTrace();
        }

    }
}
