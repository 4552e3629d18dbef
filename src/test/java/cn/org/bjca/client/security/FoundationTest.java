/*
 * Covers signing and verifying, random bytes, parameter and setup errors, and how the client
 * connects. The connection tests cover both connection modes, address lists, closing of failed
 * short connections, replacement of a broken pooled connection, and task counts shared by engines
 * of one application. Each getInstance reads the profile most recently written by useProfile, so
 * the order of those calls decides which address and mode an engine uses.
 */
package cn.org.bjca.client.security;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.io.IOException;
import java.io.InputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;

import org.junit.Test;

import cn.org.bjca.client.exceptions.ApplicationNotFoundException;
import cn.org.bjca.client.exceptions.InitException;
import cn.org.bjca.client.exceptions.ParameterInvalidException;
import cn.org.bjca.client.exceptions.ParameterTooLongException;
import cn.org.bjca.client.exceptions.SVSConnectException;
import cn.org.bjca.client.framework.SVSConnection;
import cn.org.bjca.client.framework.connectionpool.SVSConnectionPool;
import cn.org.bjca.client.test.signature.SignThread;

public class FoundationTest extends StandInServer
{
	@Test
	public void signThenVerify() throws Exception
	{
		SecurityEngineDeal sed = engine( "SVSDefault" );
		String cert = sed.getServerCertificate();
		String signed = sed.signData( "test" );
		assertTrue( sed.verifySignedData( cert, "test", signed ) );
		assertFalse( sed.verifySignedData( cert, "tesT", signed ) );
		byte[] raw = sed.base64Decode( signed );
		// Flipping one bit of the decoded signature must make verification fail.
		raw[ 5 ] ^= 1;
		assertFalse( sed.verifySignedData( cert, "test", sed.base64Encode( raw ) ) );
		// The byte and string forms of signData must give the identical signature for the same
		// UTF-8 data.
		assertEquals( signed, sed.signData( "test".getBytes( "UTF-8" ) ) );
	}
	
	@Test
	public void genRandomGivesThatManyBytes() throws Exception
	{
		SecurityEngineDeal sed = engine( "SVSDefault" );
		assertEquals( 24, sed.base64Decode( sed.genRandom( 24 ) ).length );
		// Two separate 16-byte draws are expected to differ.
		assertFalse( sed.genRandom( 16 ).equals( sed.genRandom( 16 ) ) );
	}
	
	@Test
	public void parameterMistakes() throws Exception
	{
		SecurityEngineDeal sed = engine( "SVSDefault" );
		assertThrows( ParameterInvalidException.class, () -> sed.signData( (String) null ) );
		assertThrows( ParameterInvalidException.class, () -> sed.signData( "" ) );
		// 20 MiB of input exceeds the accepted length.
		assertThrows( ParameterTooLongException.class, () -> sed.signData( new byte[ 20 * 1024 * 1024 ] ) );
	}
	
	@Test( expected = ApplicationNotFoundException.class )
	public void unknownApplication() throws Exception
	{
		engine( "NoSuchApp" );
	}
	
	@Test( expected = InitException.class )
	public void missingProfile() throws Exception
	{
		// An empty directory holds no SVSClient.properties, so initialisation fails.
		SecurityEngineDeal.setProfilePath( Files.createTempDirectory( "empty" ).toString() );
		SecurityEngineDeal.getInstance( "SVSDefault" );
	}
	
	@Test( expected = SVSConnectException.class )
	public void noServer() throws Exception
	{
		// Binding port 0 and then closing the socket leaves a port with nothing listening.
		int port;
		try ( ServerSocket free = new ServerSocket( 0 ) )
		{
			port = free.getLocalPort();
		}
		useProfile( "127.0.0.1:" + port, "1" );
		SecurityEngineDeal.getInstance( "SVSDefault" );
	}
	
	@Test
	public void bothConnectionModesCarrySeveralRequests() throws Exception
	{
		// Each mode runs five sign-and-verify pairs and then finalizeEngine. After that, a fresh
		// getInstance must verify a signature that the finalized engine still produces.
		for ( String mode : new String[] { "0", "1" } )
		{
			useProfile( "127.0.0.1:" + server.getPort(), mode );
			SecurityEngineDeal sed = SecurityEngineDeal.getInstance( "BJCADevice" );
			String cert = sed.getServerCertificate();
			for ( int i = 0; i < 5; i++ )
				assertTrue( sed.verifySignedData( cert, "data" + i, sed.signData( "data" + i ) ) );
			sed.finalizeEngine();
			assertTrue( SecurityEngineDeal.getInstance( "BJCADevice" ).verifySignedData( cert, "x", sed.signData( "x" ) ) );
		}
	}
	
	@Test
	public void shortConnectionsFollowAShorterAddressList() throws Exception
	{
		String address = "127.0.0.1:" + server.getPort();
		// Two entries joined by ';' make a two-address list.
		useProfile( address + ";" + address, "1" );
		SecurityEngineDeal.getInstance( "SVSDefault" );
		// The host-and-port overload is expected to work with that single address after the engine
		// was first made from the two-entry list.
		SecurityEngineDeal sed = SecurityEngineDeal.getInstance( "SVSDefault", "127.0.0.1", server.getPort() );
		assertEquals( 8, sed.base64Decode( sed.genRandom( 8 ) ).length );
	}
	
	@Test
	public void failedShortConnectionsAreClosed() throws Exception
	{
		// A CopyOnWriteArrayList is used because the accept thread adds sockets while the test
		// thread later iterates over them.
		List<Socket> peers = new CopyOnWriteArrayList<Socket>();
		try ( ServerSocket mute = new ServerSocket( 0 ) )
		{
			new Thread( () -> {
				try
				{
					while ( true )
					{
						Socket peer = mute.accept();
						peers.add( peer );
						// no reply: the client's read ends at once
						peer.shutdownOutput();
					}
				}
				catch ( IOException e )
				{
					// closed
				}
			} ).start();
			// Mode 1 sends each attempt over a new connection to this silent server.
			useProfile( "127.0.0.1:" + mute.getLocalPort(), "1" );
			assertThrows( SVSConnectException.class, () -> SecurityEngineDeal.getInstance( "SVSDefault" ) );
		}
		// The three connections expected match one attempt plus the profile's RetryTimes=2. By now
		// the server socket is closed, so the accept loop has ended.
		assertEquals( 3, peers.size() );
		for ( Socket peer : peers )
		{
			// The 5 s timeout makes a socket the client left open fail with an exception instead
			// of blocking the read forever.
			peer.setSoTimeout( 5000 );
			InputStream in = peer.getInputStream();
			// the request, then end of stream once the client has closed
			while ( in.read() != -1 )
				;
		}
	}
	
	@Test
	public void signThreadWaitsAfterAFailedPass() throws Exception
	{
		// Obtained first, while the profile still points at the live server.
		SecurityEngineDeal sed = engine( "SecXV3Default" );
		try ( ServerSocket free = new ServerSocket( 0 ) )
		{
			useProfile( "127.0.0.1:" + free.getLocalPort(), "1" );
		}
		// leaves the transport on that closed port, so the worker's calls fail
		assertThrows( SVSConnectException.class, () -> SecurityEngineDeal.getInstance( "SecXV3Default" ) );
		// A second SecurityEngine of the same name reads the counters that sed updates.
		SecurityEngine counts = new SecurityEngine( "SecXV3Default" );
		long before = counts.getCompletedTaskNum();
		// Only one completed task is expected in the 300 ms before the interrupt, which holds only
		// if the thread waits after its failed pass instead of repeating at once.
		SignThread worker = new SignThread( new CountDownLatch( 1 ), sed, 1 );
		worker.start();
		Thread.sleep( 300 );
		worker.interrupt();
		worker.join( 2000 );
		assertEquals( before + 1, counts.getCompletedTaskNum() );
	}
	
	@Test
	public void brokenPooledConnectionIsReplaced() throws Exception
	{
		engine( "SVSDefault" ).finalizeEngine();
		SecurityEngineDeal sed = SecurityEngineDeal.getInstance( "SVSDefault" );
		SVSConnectionPool pool = SVSConnectionPool.getInstance();
		SVSConnection broken = pool.getConnection();
		// Closing the socket under a pooled connection and returning it leaves a dead entry. The
		// next request must still succeed, and the next connection handed out must be a different,
		// open one.
		broken.getConn().close();
		pool.freeConnection( broken );
		assertEquals( 24, sed.base64Decode( sed.genRandom( 24 ) ).length );
		SVSConnection next = pool.getConnection();
		assertFalse( next == broken || next.getConn().getSocket().isClosed() );
		pool.freeConnection( next );
	}
	
	@Test
	public void enginesOfOneNameShareTheirCounts() throws Exception
	{
		SecurityEngineDeal sed = engine( "SecXV3Default" );
		SecurityEngine counts = new SecurityEngine( "SecXV3Default" );
		long before = counts.getCompletedTaskNum();
		// The two calls through sed must show up as two completed tasks in the separately built
		// counts engine.
		sed.signData( "a" );
		sed.genRandom( 8 );
		assertEquals( before + 2, counts.getCompletedTaskNum() );
		// No thread is active once both calls have returned.
		assertEquals( 0, counts.getActiveThreadNum() );
	}
}
