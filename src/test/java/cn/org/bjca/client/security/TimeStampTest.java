/*
 * Time-stamps a P7 signature. Type 3 of the P7 gives the signature value, which goes into a
 * time-stamp request. The server's response is merged with the P7 into a detached signature that
 * keeps that value, and the SM3 digest of the value then finds one business-log line for the
 * application.
 */
package cn.org.bjca.client.security;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Test;

import cn.org.bjca.client.exceptions.ParameterInvalidException;
import cn.org.bjca.client.utils.HashUtil;

public class TimeStampTest extends StandInServer
{
	@Test
	public void stampAP7AndFindTheLog() throws Exception
	{
		SecurityEngineDeal sed = engine( "TSSDefault" );
		String p7 = sed.signDataByP7Attach( "data" );
		byte[] signature = sed.getP7SignatureInfo( sed.base64Decode( p7 ), 3 );
		String response = sed.createTS( sed.createTSRequest( signature, true ) );
		byte[] stamped = sed.generateP7DetachedByP7AndTimeStampedData( sed.base64Decode( p7 ), sed.base64Decode( response ) );
		// The merged result is detached, so type 1 is empty, yet it still verifies against the
		// original data.
		assertEquals( 0, sed.getP7SignatureInfo( stamped, 1 ).length );
		assertArrayEquals( signature, sed.getP7SignatureInfo( stamped, 3 ) );
		assertTrue( sed.verifyP7DetachedSignature( "data".getBytes(), stamped ) );
		
		List<String> log = sed.getBusinessLog( HashUtil.hash( "SM3", signature, null ) );
		assertEquals( 1, log.size() );
		assertTrue( log.get( 0 ).contains( "application=TSSDefault" ) );
		// The SM3 digest is the same whether the provider is null or "BC"; a value that was never
		// stamped finds no log lines.
		assertTrue( sed.getBusinessLog( HashUtil.hash( "SM3", "never stamped".getBytes(), "BC" ) ).isEmpty() );
	}
	
	@Test( expected = ParameterInvalidException.class )
	public void aRequestThatIsNotOne() throws Exception
	{
		SecurityEngineDeal sed = engine( "TSSDefault" );
		// Base64 text that is not a time-stamp request must be rejected with
		// ParameterInvalidException.
		sed.createTS( sed.base64Encode( "not a request".getBytes() ) );
	}
}
