/*
 * Calls a SOAP 1.1 web service for the weather of a named city and returns the reply as a map.
 * getCityWeatherInfo packs the city into an ordered parameter map. handleSoap retries doGetSoap
 * and tags the outcome under "network_state". doGetSoap builds the envelope, makes the HTTP call
 * and stores the response under "Result". Callers should check "network_state" first, since only
 * "network_ok" maps carry a "Result" entry.
 */
package com.calnetra;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.ksoap2.serialization.AttributeContainer;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.xmlpull.v1.XmlPullParserException;

public class GetWeatherInfoBySoap {
	
	private static final String NAMESPACE = "http://WebXml.com.cn/";
	private static final String WEBSERVICE_URL_APPS = "http://www.webxml.com.cn/WebServices/WeatherWebService.asmx";

	/**
	 * The SOAP action header is this namespace followed by the method name, joined in doGetSoap's
	 * call.
	 */
	private static final String SOAP_ACTION = NAMESPACE;

	/**
	 * http://www.webxml.com.cn/WebServices/WeatherWebService.asmx
	 */
	private static final String METHOD_GET_WEATHER_BY_CITY_NAME  =  "getWeatherbyCityName" ;
	private static final String PARAM_CITY_NAME  =  "theCityName" ;

    /**
     * Attempts per request in handleSoap; the loop counter runs from 0 to TRY_COUNT - 1.
     */
    private static final int TRY_COUNT = 3;
    /**
     * Milliseconds slept after an unknown-host failure before the next attempt; timeouts and other
     * I/O errors retry at once.
     */
    private static final int TIMEOUT_DELAY = 1000;

	public static Map<String, Object> getCityWeatherInfo(String cityName) {
		// 定义WebServices调用时所用参数，这里只一个
		LinkedHashMap<String, Object> properties = new LinkedHashMap<String, Object>();
		// The LinkedHashMap keeps insertion order, so parameters reach the request in the order
		// they are put here.
		properties.put(PARAM_CITY_NAME, cityName);
		return handleSoap(METHOD_GET_WEATHER_BY_CITY_NAME, properties);
	}

    private static Map<String, Object> handleSoap(String method, LinkedHashMap<String, Object> properties) {
        boolean getDataSuccess = false;
        int tryCount = 0;

        // At most TRY_COUNT (3) attempts. Success returns from inside the loop; a third failure gives
        // "network_unknown" or "network_timeout" by its kind, else "network_unreachable".
        while(tryCount < TRY_COUNT && !getDataSuccess) {
            try {
                // A successful call returns at once; doGetSoap builds a new HashMap, so the status
                // can be added to it.
                Map<String, Object> result = doGetSoap(method, properties);
                result.put("network_state", "network_ok");
                return result;
            } catch (IOException e) {
                e.printStackTrace();

                if(e instanceof UnknownHostException) {
                    try {
                        Thread.sleep(TIMEOUT_DELAY);
                    } catch (InterruptedException e1) {
                    }
                    // This is checked before tryCount++, so on the third attempt (tryCount 2) an
                    // unknown host returns here after sleeping instead of falling through to
                    // network_unreachable.
                    if(tryCount == TRY_COUNT - 1) {
                        Map<String, Object> errorResult = new HashMap<String, Object>();
                        errorResult.put("network_state", "network_unknown");
                        return errorResult;
                    }
                } else if(e instanceof SocketTimeoutException) {
                    if(tryCount == TRY_COUNT - 1) {
                        Map<String, Object> errorResult = new HashMap<String, Object>();
                        errorResult.put("network_state", "network_timeout");
                        return errorResult;
                    }
                }
                // Any other IOException only counts an attempt, and after three the loop exits to
                // network_unreachable.
                tryCount++;
            } catch (XmlPullParserException e) {
                // Parse errors are not retried; the first one ends the request.
                Map<String, Object> errorResult = new HashMap<String, Object>();
                errorResult.put("network_state", "network_xml_parser_error");
                return errorResult;
            }
        }

        Map<String, Object> errorResult = new HashMap<String, Object>();
        errorResult.put("network_state", "network_unreachable");
        return errorResult;
    }

	/**
	 * 根据方法名和参数获取服务器返回值。
	 * 
	 * @param methodName
	 * @param properties
	 * @return 以"Result"为键保存服务器返回值的Map
	 */
	private static Map<String, Object> doGetSoap(String methodName,
			LinkedHashMap<String, Object> properties)
			throws IOException,XmlPullParserException {
		Map<String, Object> map = new HashMap<String, Object>();
		// 通过SoapObject创建一个webServices请求的对象，并设置参数
		SoapObject rpc = new SoapObject(NAMESPACE, methodName);
		// A null map sends the request with no parameters.
		if (properties != null) {
			for (String key : properties.keySet()) {
				rpc.addProperty(key, properties.get(key));
			}
		}
		// 生成调用WebService方法的SOAP请求信息.并指定SOAP的版本号。
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
				SoapSerializationEnvelope.VER11);
		// Set for a .NET-style .asmx endpoint, which changes how ksoap2 writes the parameters.
		envelope.dotNet = true;
		envelope.bodyOut = rpc;// 将需要传递的参数经SoapSerializationEnvelope通过bodyOut参数传递。
		// webServices的地址
		HttpTransportSE ht = new HttpTransportSE(WEBSERVICE_URL_APPS);

		// This is a blocking HTTP call; network failures surface as IOException subclasses that
		// handleSoap sorts by type.
		ht.call(SOAP_ACTION + methodName, envelope);
		AttributeContainer soapObject = null;
		try {
			// A complex reply is a SoapObject; a simple value fails this cast and is read again as
			// a SoapPrimitive. Both implement AttributeContainer, so one variable holds either.
			soapObject = (SoapObject) envelope.getResponse();
		} catch (ClassCastException e) {
			soapObject = (SoapPrimitive) envelope.getResponse();
		}

		// Either branch writes a "Result" key, so callers can rely on it being present; its value
		// is null when the response was null.
		if (soapObject != null) {
			map.put("Result", soapObject);
		} else {
			map.put("Result", null);
		}
		return map;
	}
}
