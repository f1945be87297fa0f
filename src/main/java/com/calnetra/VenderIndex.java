/*
 * Fixes the array index that VenderConfig.getVender reads to pick its vendor string.
 */
package com.calnetra;

public class VenderIndex {
	/**
	 * 对应VenderConfig中vender数组索引
	 */
	protected static final int venderIndex = 10;
}
