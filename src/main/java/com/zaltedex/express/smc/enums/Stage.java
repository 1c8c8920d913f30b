/*
 * Server environments; ConfigUtil maps each one to its gateway base address.
 */
package com.zaltedex.express.smc.enums;

/**
 * 环境
 */
public enum Stage {
	TEST,	//测试环境
	PROD,   //正式环境
	PREPROD;//预生产环境
}
