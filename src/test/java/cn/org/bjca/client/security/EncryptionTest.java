/*
 * Exercises symmetric encryption with Base64 and raw keys, rejection of bad algorithm codes and
 * key lengths, public-key and envelope round trips, and file encryption. It also checks an
 * envelope that one application cannot open for another.
 */
package cn.org.bjca.client.security;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

import cn.org.bjca.client.exceptions.ParameterInvalidException;
import cn.org.bjca.client.exceptions.ParameterOutRangeException;
import cn.org.bjca.client.valuebean.BJCA_Type;

public class EncryptionTest extends StandInServer
{
	@Test
	public void symmetricRoundTrips() throws Exception
	{
		SecurityEngineDeal sed = engine( "SVSDefault" );
		// genRandom returns Base64 text; 24 random bytes serve as a three-key 3DES key here.
		String key = sed.genRandom( 24 );
		// The string overload must round-trip text that contains Chinese characters.
		String enc = sed.symmEncryptData( key, "测试 text" );
		assertEquals( "测试 text", sed.symmDecryptData( key, enc ) );
		byte[] data = "test".getBytes();
		byte[] des = sed.symmEncryptData( sed.base64Decode( key ), data, BJCA_Type.BCA_ALGO_3DES_3KEY );
		// The literal 102 has to select the same algorithm as the 3DES three-key constant used to
		// encrypt, or the round trip fails.
		assertArrayEquals( data, sed.symmDecryptData( sed.base64Decode( key ), des, 102 ) );
		byte[] sm4Key = sed.base64Decode( sed.genRandom( 16 ) );
		byte[] sm4 = sed.symmEncryptData( sm4Key, data, BJCA_Type.BCA_ALGO_SM4_CBC );
		// A 4-byte input becomes 32 bytes, two 16-byte SM4 blocks, so the output is longer than
		// one padded block.
		assertEquals( 32, sm4.length );
		assertArrayEquals( data, sed.symmDecryptData( sm4Key, sm4, BJCA_Type.BCA_ALGO_SM4_CBC ) );
	}
	
	@Test
	public void symmetricMistakes() throws Exception
	{
		SecurityEngineDeal sed = engine( "SVSDefault" );
		byte[] key = sed.base64Decode( sed.genRandom( 24 ) );
		// An unknown algorithm code throws ParameterOutRangeException.
		assertThrows( ParameterOutRangeException.class, () -> sed.symmEncryptData( key, "x".getBytes(), 999 ) );
		// A 24-byte key given to SM4, which takes 16-byte keys, throws ParameterInvalidException.
		assertThrows( ParameterInvalidException.class, () -> sed.symmEncryptData( key, "x".getBytes(), BJCA_Type.BCA_ALGO_SM4_CBC ) );
	}
	
	@Test
	public void filesPublicKeyAndEnvelopes() throws Exception
	{
		SecurityEngineDeal sed = engine( "SVSDefault" );
		String cert = sed.getServerCertificate();
		// Text encrypted to the server certificate is recovered with the server's private key.
		assertEquals( "test", sed.priKeyDecrypt( sed.pubKeyEncrypt( cert, "test" ) ) );
		assertArrayEquals( "test".getBytes(), sed.decodeEnvelopedData( sed.encodeEnvelopedData( cert, "test".getBytes() ) ) );
		
		File dir = Files.createTempDirectory( "files" ).toFile();
		String in = new File( dir, "in.txt" ).getPath(), sealed = in + ".enc", out = in + ".dec";
		Files.write( new File( in ).toPath(), "file text".getBytes() );
		String key = sed.genRandom( 24 );
		// Because of &&, decryptFile runs only if encryptFile succeeded.
		assertTrue( sed.encryptFile( key, in, sealed ) && sed.decryptFile( key, sealed, out ) );
		assertEquals( "file text", new String( Files.readAllBytes( new File( out ).toPath() ) ) );
		// The same paths are reused, so the earlier sealed and decrypted files are overwritten.
		assertTrue( sed.encodeEnvelopedFile( cert, in, sealed ) && sed.decodeEnvelopedFile( sealed, out ) );
		assertEquals( "file text", new String( Files.readAllBytes( new File( out ).toPath() ) ) );
		// A missing input file gives false rather than an exception.
		assertFalse( sed.encryptFile( key, in + ".missing", sealed ) );
	}
	
	@Test( expected = ParameterInvalidException.class )
	public void envelopeForAnotherApplication() throws Exception
	{
		SecurityEngineDeal other = engine( "BJCADevice" );
		// Sealed to another application's certificate, the envelope must be rejected when
		// SVSDefault opens it.
		byte[] envelope = other.encodeEnvelopedData( other.getServerCertificate(), "test".getBytes() );
		engine( "SVSDefault" ).decodeEnvelopedData( envelope );
	}
}
