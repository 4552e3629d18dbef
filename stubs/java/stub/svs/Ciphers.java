/*
 * Part of the stand-in signature server (see SignatureServer): encryption done for real with
 * Bouncy Castle and the JDK: symmetric (3DES, SM4), RSA public key, and PKCS#7 envelopes.
 */
package stub.svs;

import cn.org.bjca.client.security.SecurityEngine;
import cn.org.bjca.client.valuebean.BJCA_Type;

import java.security.PrivateKey;
import java.security.cert.X509Certificate;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.bouncycastle.cms.CMSAlgorithm;
import org.bouncycastle.cms.CMSEnvelopedData;
import org.bouncycastle.cms.CMSEnvelopedDataGenerator;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.RecipientInformation;
import org.bouncycastle.cms.jcajce.JceCMSContentEncryptorBuilder;
import org.bouncycastle.cms.jcajce.JceKeyTransEnvelopedRecipient;
import org.bouncycastle.cms.jcajce.JceKeyTransRecipientId;
import org.bouncycastle.cms.jcajce.JceKeyTransRecipientInfoGenerator;

class Ciphers
{
	/**
	 * CBC with PKCS#5/7 padding; the random IV comes first in the ciphertext.
	 * 
	 * @param alg
	 *            BCA_ALGO_3DES_3KEY (24-byte key) or BCA_ALGO_SM4_CBC (16-byte key)
	 */
	static byte[] symmetric( boolean encrypt, byte[] key, byte[] data, int alg ) throws Exception
	{
		String name;
		int keyLength, block;
		if ( alg == BJCA_Type.BCA_ALGO_3DES_3KEY )
		{
			name = "DESede";
			keyLength = 24;
			block = 8;
		}
		else if ( alg == BJCA_Type.BCA_ALGO_SM4_CBC )
		{
			name = "SM4";
			keyLength = 16;
			block = 16;
		}
		else
			throw new SignatureServer.Refusal( SecurityEngine.STATE_PARAM_OUT_RANGE );
		if ( key.length != keyLength || !encrypt && data.length < block )
			throw new SignatureServer.Refusal( SecurityEngine.STATE_PARAM_INVALID );
		Cipher cipher = Cipher.getInstance( name + "/CBC/PKCS5Padding", "BC" );
		SecretKeySpec secret = new SecretKeySpec( key, name );
		try
		{
			if ( !encrypt )
			{
				cipher.init( Cipher.DECRYPT_MODE, secret, new IvParameterSpec( data, 0, block ) );
				return cipher.doFinal( data, block, data.length - block );
			}
			byte[] iv = new byte[ block ];
			Keys.RANDOM.nextBytes( iv );
			cipher.init( Cipher.ENCRYPT_MODE, secret, new IvParameterSpec( iv ) );
			byte[] sealed = cipher.doFinal( data );
			byte[] out = new byte[ block + sealed.length ];
			System.arraycopy( iv, 0, out, 0, block );
			System.arraycopy( sealed, 0, out, block, sealed.length );
			return out;
		}
		catch ( java.security.GeneralSecurityException e )
		{
			throw new SignatureServer.Refusal( SecurityEngine.STATE_PARAM_INVALID );
		}
	}
	
	/**
	 * RSA with PKCS#1 v1.5 padding.
	 */
	static byte[] rsa( int mode, java.security.Key key, byte[] data ) throws Exception
	{
		Cipher cipher = Cipher.getInstance( "RSA/ECB/PKCS1Padding" );
		cipher.init( mode, key );
		try
		{
			return cipher.doFinal( data );
		}
		catch ( java.security.GeneralSecurityException e )
		{
			throw new SignatureServer.Refusal( SecurityEngine.STATE_PARAM_INVALID );
		}
	}
	
	/**
	 * PKCS#7 EnvelopedData (AES-128-CBC, the key sent with RSA to the certificate's key).
	 */
	static byte[] envelope( X509Certificate cert, byte[] data ) throws Exception
	{
		CMSEnvelopedDataGenerator generator = new CMSEnvelopedDataGenerator();
		generator.addRecipientInfoGenerator( new JceKeyTransRecipientInfoGenerator( cert ) );
		return generator.generate( new CMSProcessableByteArray( data ), new JceCMSContentEncryptorBuilder( CMSAlgorithm.AES128_CBC ).build() ).getEncoded();
	}
	
	/**
	 * Opens an envelope made for that certificate; any other is "parameter invalid".
	 */
	static byte[] openEnvelope( X509Certificate cert, PrivateKey key, byte[] envelope ) throws Exception
	{
		try
		{
			RecipientInformation recipient = new CMSEnvelopedData( envelope ).getRecipientInfos().get( new JceKeyTransRecipientId( cert ) );
			return recipient.getContent( new JceKeyTransEnvelopedRecipient( key ) );
		}
		catch ( Exception e )
		{
			throw new SignatureServer.Refusal( SecurityEngine.STATE_PARAM_INVALID );
		}
	}
}
