/*
 * Checks P7 attached and detached signatures, XML signatures, file signatures, the '#'-joined
 * all-info form and counter-signatures. It also checks which field getP7SignatureInfo and
 * getXMLSignatureInfo return for each type number.
 */
package cn.org.bjca.client.security;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

import cn.org.bjca.client.exceptions.ParameterInvalidException;
import cn.org.bjca.client.exceptions.ParameterOutRangeException;

public class SignedMessageTest extends StandInServer
{
	@Test
	public void p7AttachedAndDetached() throws Exception
	{
		SecurityEngineDeal sed = engine( "SVSDefault" );
		String attached = sed.signDataByP7Attach( "test" );
		assertTrue( sed.verifySignedDataByP7Attach( attached ) );
		// Type 1 gives the signed content, and type 2 gives the signer certificate as the same
		// Base64 text getServerCertificate returns.
		assertEquals( "test", new String( sed.getP7SignatureInfo( sed.base64Decode( attached ), 1 ), "UTF-8" ) );
		assertEquals( sed.getServerCertificate(), sed.getP7SignatureInfo( attached, 2 ) );
		byte[] changed = sed.base64Decode( attached );
		// Flipping one bit near the end of the attached signature must make verification fail.
		changed[ changed.length - 10 ] ^= 1;
		assertFalse( sed.verifySignedDataByP7Attach( sed.base64Encode( changed ) ) );
		
		byte[] detached = sed.base64Decode( sed.signDataByP7Detach( "abc".getBytes() ) );
		assertTrue( sed.verifyP7DetachedSignature( "abc".getBytes(), detached ) );
		assertFalse( sed.verifyP7DetachedSignature( "abd".getBytes(), detached ) );
		// A detached signature carries no content, so type 1 is empty; type 3 is expected to be
		// 256 bytes, and type 4 is out of range.
		assertEquals( 0, sed.getP7SignatureInfo( detached, 1 ).length );
		assertEquals( 256, sed.getP7SignatureInfo( detached, 3 ).length );
		assertThrows( ParameterOutRangeException.class, () -> sed.getP7SignatureInfo( detached, 4 ) );
	}
	
	@Test
	public void xmlSignature() throws Exception
	{
		SecurityEngineDeal sed = engine( "SVSDefault" );
		String signed = sed.signDataByXML( "<?xml version=\"1.0\" encoding=\"gbk\"?><test>test</test>" );
		assertTrue( sed.verifySignedDataByXML( signed ) );
		// Changing the element text after signing must break verification.
		assertFalse( sed.verifySignedDataByXML( signed.replace( ">test<", ">tesT<" ) ) );
		// Type 1 gives the signed XML, ending with the original element.
		assertTrue( sed.getXMLSignatureInfo( signed, 1 ).endsWith( "<test>test</test>" ) );
		assertEquals( sed.getServerCertificate(), sed.getXMLSignatureInfo( signed, 2 ) );
		assertEquals( 256, sed.base64Decode( sed.getXMLSignatureInfo( signed, 3 ) ).length );
		// Type 0 is rejected, so the XML info types start at 1.
		assertThrows( ParameterOutRangeException.class, () -> sed.getXMLSignatureInfo( signed, 0 ) );
	}
	
	@Test
	public void fileAndAllInfoSignatures() throws Exception
	{
		SecurityEngineDeal sed = engine( "SVSDefault" );
		File file = File.createTempFile( "data", ".txt" );
		Files.write( file.toPath(), "file data".getBytes() );
		String signed = sed.signFile( file.getPath() );
		assertTrue( sed.verifySignedFile( sed.getServerCertificate(), file.getPath(), signed ) );
		// signFile equals signData on the file's text, so a file signature is a plain signature of
		// its bytes.
		assertEquals( signed, sed.signData( "file data" ) );
		assertThrows( ParameterInvalidException.class, () -> sed.signFile( file.getPath() + ".missing" ) );
		
		// The data itself holds '#', yet the result still splits into three usable parts, because
		// the first part is Base64 text, which never contains '#'.
		String allInfo = sed.signDataReAllInfo( "ab#cd#" );
		assertEquals( 1, sed.verifySignedDataByAllInfo( allInfo ) );
		String[] parts = allInfo.split( "#" );
		// Swapping in other data gives -1, and leaving out the third part gives -2.
		assertEquals( -1, sed.verifySignedDataByAllInfo( sed.base64Encode( "other".getBytes() ) + "#" + parts[ 1 ] + "#" + parts[ 2 ] ) );
		assertEquals( -2, sed.verifySignedDataByAllInfo( parts[ 0 ] + "#" + parts[ 1 ] ) );
	}
	
	@Test
	public void counterSignatures() throws Exception
	{
		SecurityEngineDeal sed = engine( "BJCADevice" );
		// Another application's engine counter-signs a P7 made by SVSDefault.
		String p7 = engine( "SVSDefault" ).signDataByP7Attach( "data" );
		String counterSigned = sed.generatP7CounterSign( p7 );
		assertEquals( "true", sed.verifyP7CounterSign( sed.base64Decode( counterSigned ) ) );
		// A P7 without a counter-signature gives the string false rather than an exception.
		assertEquals( "false", sed.verifyP7CounterSign( sed.base64Decode( p7 ) ) );
		
		byte[] original = sed.base64Decode( p7 );
		// Attributes are passed as JSON mapping an OID to a Base64 value.
		byte[] withAttributes = sed.generatP7CounterSignYbq( original, "{\"1.2.156.112562.7.2.1\":\"DAVoZWxsbw==\"}" );
		assertEquals( "true", sed.verifyP7CounterSignYbq( original, withAttributes ) );
		byte[] another = sed.base64Decode( sed.signDataByP7Attach( "data" ) );
		// Checked against a different P7 of the same data, the counter-signature fails, so it is
		// tied to the P7 it was made over.
		assertEquals( "false", sed.verifyP7CounterSignYbq( another, withAttributes ) );
	}
}
