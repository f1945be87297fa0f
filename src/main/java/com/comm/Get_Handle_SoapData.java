package com.comm;

import java.util.Map;

/**
 * 由Handle_SoapData调用的soap数据请求处理接口
 *
 */
public interface Get_Handle_SoapData {	
	/**
	 * 将WebService返回的SoapObject对象交给相应xml解析器处理
	 * <p>解析规则为：</p>
	 * <pre>
	 * 如果有数据，采用key: total_count，Integer(必须) 和 key: result，Object(必须) </br>
	 * 如果无数据，采用key: total_count，Integer(必须) </br>
	 * <pre>
	 * @param parser_Result
	 * @return Map<String,Object>
	 */
	public Map<String,Object> getParser_Result(Object parser_Result);
	/**
	 * 获得WebService实例，并加载数据
	 * 
	 * <p>该Map采用 key: network_state 为键值，Object(必须) </p>
	 * <pre>
	 * 状态码的值分为无网络NETWORK_UNKNOWN,超时NETWORK_TIMEOUT,
	 * 服务器不可到达NETWORK_UNREACHABLE,XML解析错误NETWORK_XML_PARSER_ERROR
	 * 网络正常NETWORK_OK
	 * </pre>
	 * 如果值为网络正常，采用 key: Result，Object对象，并将该对象传递给getParser_Result(Object parser_Result)
	 * 若该值不存在，认为服务器错误
	 * 
	 * @return Map<String,Object>
	 */
	public Map<String,Object> getSoapData();
}
