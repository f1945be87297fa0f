// Stand-in for the ksoap2 library, written for this project: only the members the app calls.
package org.ksoap2.transport;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.HttpURLConnection;
import java.net.URL;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.SoapFault;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.xmlpull.v1.XmlPullParserException;

// Posts a SOAP 1.1 request over HttpURLConnection (the JVM proxy settings apply).
public class HttpTransportSE {

	private static final int TIMEOUT = 20000;

	private String url;

	public HttpTransportSE(String url) {
		this.url = url;
	}

	public void call(String soapAction, SoapEnvelope envelope) throws IOException, XmlPullParserException {
		SoapSerializationEnvelope env = (SoapSerializationEnvelope) envelope;
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "text/xml;charset=utf-8");
			conn.setRequestProperty("SOAPAction", "\"" + soapAction + "\"");
			Writer w = new OutputStreamWriter(conn.getOutputStream(), "UTF-8");
			env.write(w);
			w.close();
			int code = conn.getResponseCode();
			if (code == HttpURLConnection.HTTP_OK) {
				env.parse(conn.getInputStream());
				return;
			}
			// a 500 may carry a SOAP Fault, which getResponse() throws
			InputStream err = conn.getErrorStream();
			if (code == HttpURLConnection.HTTP_INTERNAL_ERROR && err != null) {
				try {
					env.parse(err);
				} catch (XmlPullParserException e) {
					// not a Fault: reported below
				}
				if (env.bodyIn instanceof SoapFault) {
					return;
				}
			}
			throw new IOException("HTTP request failed, HTTP status: " + code);
		} finally {
			conn.disconnect();
		}
	}
}
