/*
 * Plain holder for a key blob header: type, version, a reserved word and a key algorithm id.
 */
package com.zaltedex.express.smc.sign.snk;

/**
 * 安全密钥头数据结构
 */
public class BlobHeader {
    public byte bType;
    public byte bVersion;
    public short reserved;
    public int aiKeyAlg;
}
