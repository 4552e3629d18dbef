/*
 * Checks the engine's certificate handling against the server that the superclass starts
 * in-process. It covers field lookup and the validation codes for the server's own, self-made,
 * expired and not-yet-valid certificates. It also covers storing and finding certificates,
 * signature checks by serial number, and signing with a generated key pair. Each engine comes from
 * engine(), which first writes a profile for that server in connection mode 0.
 */
package cn.org.bjca.client.security;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.Base64;
import java.util.Date;
import java.util.Map;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.junit.Test;

import cn.org.bjca.client.entity.P10Info;
import cn.org.bjca.client.exceptions.ParameterOutRangeException;
import cn.org.bjca.client.test.signature.SignatureThread;

public class CertificateTest extends StandInServer
{
	/** A self-signed certificate valid between the two times. */
	private static String foreignCert( String name, long notBefore, long notAfter ) throws Exception
	{
		KeyPairGenerator generator = KeyPairGenerator.getInstance( "RSA" );
		generator.initialize( 1024 );
		KeyPair pair = generator.generateKeyPair();
		X500Name subject = new X500Name( "CN=" + name );
		return Base64.getEncoder().encodeToString( new JcaX509v3CertificateBuilder( subject, BigInteger.valueOf( notAfter ), new Date( notBefore ), new Date( notAfter ), subject, pair.getPublic() ).build( new JcaContentSignerBuilder( "SHA256withRSA" ).build( pair.getPrivate() ) ).getEncoded() );
	}
	
	@Test
	public void detailsValidationAndStore() throws Exception
	{
		SecurityEngineDeal sed = engine( "SVSDefault" );
		String cert = sed.getServerCertificate();
		// The type-2 value is what getCert, containsCert and the BySN checks below take as the
		// serial.
		String sn = sed.getCertInfo( cert, 2 );
		assertTrue( sed.getCertInfo( cert, 3 ).contains( "CN=SVSDefault" ) );
		// An extension this certificate does not carry is expected to give an empty string, not
		// null or an exception.
		assertEquals( "", sed.getCertInfoByOid( cert, "2.16.840.1.113732.2" ) );
		assertEquals( 1, sed.validateCert( cert ) );
		
		long now = System.currentTimeMillis();
		// Valid from 100 s ago until 100000000 ms (about 27.8 h) ahead, so dates cannot fail it;
		// -3 is expected.
		String foreign = foreignCert( "Foreign Test", now - 100000, now + 100000000 );
		assertEquals( -3, sed.validateCert( foreign ) );
		// Ended about 27.8 h ago; validateAndSaveCert is expected to report -4 as well.
		assertEquals( -4, sed.validateAndSaveCert( foreignCert( "Expired Test", now - 200000000, now - 100000000 ) ) );
		// Starts about 27.8 h ahead, so it is not yet valid; -5 is expected.
		assertEquals( -5, sed.validateCert( foreignCert( "Future Test", now + 100000000, now + 200000000 ) ) );
		assertEquals( 1, sed.validateAndSaveCert( cert ) );
		// saveCert stores a certificate that failed validation, and for text that is not a
		// certificate it returns false rather than throwing.
		assertTrue( sed.saveCert( foreign ) );
		assertFalse( sed.saveCert( "not a certificate" ) );
		assertTrue( sed.saveCert( SignatureThread.sm2Cert ) );
		assertEquals( "Name=hebei,CN=hebei,O=BJCA,C=CN", sed.getCertInfo( SignatureThread.sm2Cert, 3 ) );
		// The stored SM2 certificate is expected to give -4, the same code the expired certificate
		// got.
		assertEquals( -4, sed.validateCert( SignatureThread.sm2Cert ) );
		
		String foreignSn = sed.getCertInfo( foreign, 2 );
		assertEquals( foreign, sed.getCert( foreignSn ) );
		assertTrue( sed.containsCert( sn ) );
		// A serial that was never stored gives an empty string.
		assertEquals( "", sed.getCert( "1010078bfd4d40d5d9bb05ace6357e2b" ) );
		assertTrue( sed.getAllCert().contains( foreign ) );
		// Exactly one stored certificate is named Foreign Test, so one match is expected; with the
		// fourth argument at 1 instead of 0, none is expected.
		assertEquals( 1, sed.getConditionCerts( "Foreign Test", "", foreignSn, 0, 10 ).size() );
		assertEquals( 0, sed.getConditionCerts( "Foreign Test", "", "", 1, 10 ).size() );
		
		String signed = sed.signData( "test" );
		// Verifying by serial gives 1 for a match, -1 for altered data and -6 for an unknown
		// serial.
		assertEquals( 1, sed.verifySignatureBySN( sn, "test", signed ) );
		assertEquals( -1, sed.verifySignatureBySN( sn, "tesT", signed ) );
		assertEquals( -6, sed.verifySignatureBySN( "123abc", "test", signed ) );
		// With an empty serial, the given certificate is used.
		assertEquals( 1, sed.verifySignatureByCertOrSN( cert, "test", signed, "" ) );
		// With both given, -1 shows that the foreign certificate, not the server's serial, decided
		// the check.
		assertEquals( -1, sed.verifySignatureByCertOrSN( foreign, "test", signed, sn ) );
	}
	
	@Test( expected = ParameterOutRangeException.class )
	public void certInfoTypeOutOfRange() throws Exception
	{
		SecurityEngineDeal sed = engine( "SVSDefault" );
		// Type 7 is outside the accepted info types and must throw.
		sed.getCertInfo( sed.getServerCertificate(), 7 );
	}
	
	@Test
	public void keyPairSignsTheHashGivenWithIt() throws Exception
	{
		SecurityEngineDeal sed = engine( "SVSDefault" );
		byte[] hash = sed.hashData( "pdf".getBytes() );
		// 32 bytes is the output length of SM3 and of SHA-256.
		assertEquals( 32, hash.length );
		// rv is a one-element out parameter; presetting -9 proves that getP10 wrote 0.
		int[] rv = { -9 };
		Map<String, Object> result = sed.getP10( "image".getBytes(), hash, rv );
		P10Info info = (P10Info) result.get( "p10info" );
		assertEquals( 0, rv[ 0 ] );
		assertTrue( info.getP10Data().length > 0 );
		byte[] cert = sed.base64Decode( sed.getServerCertificate() );
		// The key pair from getP10 signs the same hash and reports 0.
		assertNotNull( sed.getSignData( info.getKeyPairID(), hash, cert, rv ) );
		assertEquals( 0, rv[ 0 ] );
		// An unknown key-pair ID gives null with -1.
		assertNull( sed.getSignData( "no-such-id", hash, cert, rv ) );
		assertEquals( -1, rv[ 0 ] );
		// The same key pair with a different hash gives null with -2, so the key pair is bound to
		// the hash passed to getP10.
		assertNull( sed.getSignData( info.getKeyPairID(), sed.hashData( "other".getBytes() ), cert, rv ) );
		assertEquals( -2, rv[ 0 ] );
	}
}
