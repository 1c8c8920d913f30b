/*
 * Holder for a public key blob: header, public key fields and modulus, with fixed defaults for the
 * remaining ints.
 */
package com.zaltedex.express.smc.sign.snk;

import java.math.BigInteger;

/**
 * keystore中的公钥基本类型结构
 */
public class PublicKeyBlob{
    public BlobHeader blobheader = new BlobHeader();
    public RSAPubKey rsapubkey = new RSAPubKey();
    public BigInteger modulus; //模
    public int signatureAlg = 0x2400;
    public int hashAlg = 0x8004;
    public int blobLength = 148;

}
