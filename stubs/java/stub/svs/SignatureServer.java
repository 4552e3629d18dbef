/*
 * Stand-in for the signature server (SVS) and its timestamp service (TSS), which are the maker's
 * and cannot be had. It speaks the client's wire format (one thread a connection, several requests
 * a connection) and does the real work with Bouncy Castle and the JDK, all in memory.
 * Run: SignatureServer [port], 8000 when not given.
 */
package stub.svs;

import cn.org.bjca.client.security.SecurityEngine;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.Signature;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

public class SignatureServer
{
	/** TestSocket's requests: one [length][bytes] parameter, no parameter count. */
	static final int SOCKET_APP_CERT = 9;
	
	static final int SOCKET_SETTINGS = 2001;
	
	static final int STATE_UNKNOWN = 99;
	
	private final ServerSocket serverSocket;
	
	final Keys keys;
	
	private final Messages messages;
	
	private final Certificates certificates;
	
	private final TimeStamps timeStamps;
	
	public SignatureServer( int port ) throws Exception
	{
		keys = new Keys();
		messages = new Messages( keys );
		certificates = new Certificates( keys );
		timeStamps = new TimeStamps( keys );
		serverSocket = new ServerSocket( port );
	}
	
	public static void main( String[] args ) throws Exception
	{
		SignatureServer server = new SignatureServer( args.length > 0 ? Integer.parseInt( args[ 0 ] ) : 8000 );
		System.out.println( "Stand-in signature server listening on port " + server.getPort() );
		server.start();
	}
	
	public int getPort()
	{
		return serverSocket.getLocalPort();
	}
	
	/**
	 * Accepts connections on a daemon thread until close().
	 */
	public void start()
	{
		Thread acceptor = new Thread( () -> {
			while ( !serverSocket.isClosed() )
			{
				try
				{
					Socket socket = serverSocket.accept();
					Thread worker = new Thread( () -> serve( socket ) );
					worker.setDaemon( true );
					worker.start();
				}
				catch ( IOException e )
				{
					// closed
				}
			}
		} );
		acceptor.start();
	}
	
	public void close() throws IOException
	{
		serverSocket.close();
	}
	
	private void serve( Socket socket )
	{
		try ( Socket s = socket )
		{
			DataInputStream in = new DataInputStream( new BufferedInputStream( s.getInputStream() ) );
			DataOutputStream out = new DataOutputStream( new BufferedOutputStream( s.getOutputStream() ) );
			while ( true )
			{
				int total;
				try
				{
					total = in.readInt();
				}
				catch ( EOFException e )
				{
					return;
				}
				int version = in.readInt();
				int businessId = in.readInt();
				in.readInt();
				int count = in.readInt();
				if ( businessId == SOCKET_APP_CERT || businessId == SOCKET_SETTINGS )
				{
					byte[] param = new byte[ count ];
					in.readFully( param );
					answer( out, version, businessId, socketRequest( businessId, new String( param, StandardCharsets.UTF_8 ) ) );
					return;
				}
				List<byte[]> params = new ArrayList<byte[]>();
				for ( int i = 0; i < count; i++ )
				{
					byte[] param = new byte[ in.readInt() ];
					in.readFully( param );
					params.add( param );
				}
				answer( out, version, businessId, handle( businessId, new Request( params ) ) );
			}
		}
		catch ( IOException e )
		{
			// the client went away
		}
	}
	
	private Object socketRequest( int businessId, String app )
	{
		try
		{
			if ( businessId == SOCKET_SETTINGS )
				return "port=" + getPort() + "\napplications=" + String.join( ",", Keys.APPLICATIONS ) + "\n";
			return handle( SecurityEngine.GET_SERVER_CERT, new Request( app ) );
		}
		catch ( Exception e )
		{
			return e;
		}
	}
	
	/**
	 * @return the reply's value, or the Refusal or other exception that answers with a state
	 */
	private Object handle( int businessId, Request request )
	{
		try
		{
			if ( !keys.appKeys.containsKey( request.app ) )
				throw new Refusal( SecurityEngine.STATE_APP_NOT_FOUND );
			return dispatch( businessId, request );
		}
		catch ( Refusal e )
		{
			return e;
		}
		catch ( Exception e )
		{
			e.printStackTrace();
			return e;
		}
	}
	
	private Object dispatch( int businessId, Request r ) throws Exception
	{
		switch ( businessId )
		{
			case SecurityEngine.CHECK_APP :
				return new byte[ 0 ];
			case SecurityEngine.SIGN_DATA :
				return base64( sign( r.app, r.bytes( 1 ) ) );
			case SecurityEngine.VERIFY_SIGNED_DATA :
				return verify( r.cert( 1 ), r.bytes( 2 ), r.text( 3 ) );
			case SecurityEngine.GET_SERVER_CERT :
				return base64( keys.appCerts.get( r.app ).getEncoded() );
			case SecurityEngine.GEN_RANDOM :
				byte[] random = new byte[ r.positive( 1 ) ];
				Keys.RANDOM.nextBytes( random );
				return base64( random );
			case SecurityEngine.SIGN_P7 :
				return messages.signP7( r.app, r.bytes( 1 ), r.flag( 2 ) );
			case SecurityEngine.VERIFY_P7 :
				return Messages.verifyP7( r.bytes( 1 ), r.params.size() > 2 ? r.bytes( 2 ) : null );
			case SecurityEngine.GET_P7_INFO :
				return Messages.p7Info( r.bytes( 1 ), r.number( 2 ) );
			case SecurityEngine.SIGN_XML :
				return messages.signXml( r.app, r.text( 1 ) );
			case SecurityEngine.VERIFY_XML :
				return Messages.verifyXml( r.text( 1 ) );
			case SecurityEngine.GET_XML_INFO :
				return Messages.xmlInfo( r.text( 1 ), r.number( 2 ) );
			case SecurityEngine.SIGN_ALL_INFO :
				return base64( r.bytes( 1 ) ) + "#" + base64( sign( r.app, r.bytes( 1 ) ) ) + "#" + base64( keys.appCerts.get( r.app ).getEncoded() );
			case SecurityEngine.VERIFY_ALL_INFO :
				return verifyAllInfo( r.text( 1 ) );
			case SecurityEngine.P7_COUNTER_SIGN :
				return messages.counterSign( r.app, r.bytes( 1 ), null );
			case SecurityEngine.VERIFY_P7_COUNTER_SIGN :
				return String.valueOf( Messages.verifyCounterSignatures( r.bytes( 1 ) ) );
			case SecurityEngine.P7_COUNTER_SIGN_ATTRIBUTES :
				return messages.counterSign( r.app, r.bytes( 1 ), Messages.attributes( r.text( 2 ) ) );
			case SecurityEngine.VERIFY_P7_COUNTER_SIGNED :
				return String.valueOf( Messages.verifyCounterSigned( r.bytes( 1 ), r.bytes( 2 ) ) );
			case SecurityEngine.SYMM_ENCRYPT :
			case SecurityEngine.SYMM_DECRYPT :
				return Ciphers.symmetric( businessId == SecurityEngine.SYMM_ENCRYPT, r.bytes( 1 ), r.bytes( 2 ), r.number( 3 ) );
			case SecurityEngine.PUB_KEY_ENCRYPT :
				return base64( Ciphers.rsa( javax.crypto.Cipher.ENCRYPT_MODE, r.cert( 1 ).getPublicKey(), r.bytes( 2 ) ) );
			case SecurityEngine.PRI_KEY_DECRYPT :
				return Ciphers.rsa( javax.crypto.Cipher.DECRYPT_MODE, keys.appKeys.get( r.app ).getPrivate(), r.bytes( 1 ) );
			case SecurityEngine.ENCODE_ENVELOPE :
				return Ciphers.envelope( r.cert( 1 ), r.bytes( 2 ) );
			case SecurityEngine.DECODE_ENVELOPE :
				return Ciphers.openEnvelope( keys.appCerts.get( r.app ), keys.appKeys.get( r.app ).getPrivate(), r.bytes( 1 ) );
			case SecurityEngine.GET_CERT_INFO :
				return Certificates.info( r.cert( 1 ), r.number( 2 ) );
			case SecurityEngine.GET_CERT_INFO_BY_OID :
				return Certificates.infoByOid( r.cert( 1 ), r.text( 2 ) );
			case SecurityEngine.VALIDATE_CERT :
				return certificates.validate( r.cert( 1 ) );
			case SecurityEngine.VALIDATE_AND_SAVE_CERT :
				X509Certificate toSave = r.cert( 1 );
				int code = certificates.validate( toSave );
				if ( code == Certificates.VALID )
					certificates.save( toSave );
				return code;
			case SecurityEngine.SAVE_CERT :
				certificates.save( r.cert( 1 ) );
				return true;
			case SecurityEngine.GET_CERT :
				X509Certificate saved = certificates.get( r.text( 1 ), false );
				return saved == null ? "" : base64( saved.getEncoded() );
			case SecurityEngine.CONTAINS_CERT :
				return certificates.get( r.text( 1 ), false ) != null;
			case SecurityEngine.GET_CONDITION_CERTS :
				return certificates.find( r.optionalText( 1 ), r.optionalText( 2 ), r.optionalText( 3 ), r.number( 4 ), r.number( 5 ) );
			case SecurityEngine.VERIFY_BY_CERT_OR_SN :
				X509Certificate signer = r.optionalText( 1 ).isEmpty() ? certificates.get( r.text( 2 ), true ) : r.cert( 1 );
				if ( signer == null )
					return Certificates.UNKNOWN_SERIAL;
				return verify( signer, r.bytes( 3 ), r.text( 4 ) ) ? Certificates.VALID : Certificates.NOT_VERIFIED;
			case SecurityEngine.HASH_DATA :
				return java.security.MessageDigest.getInstance( "SHA-256" ).digest( r.bytes( 1 ) );
			case SecurityEngine.GET_P10 :
				return certificates.newKeyPair( r.bytes( 1 ), r.bytes( 2 ) );
			case SecurityEngine.GET_SIGN_DATA :
				return certificates.signHash( r.text( 1 ), r.bytes( 2 ), r.bytes( 3 ) );
			case SecurityEngine.CREATE_TS_REQUEST :
				return base64( TimeStamps.request( r.bytes( 1 ), r.flag( 2 ) ) );
			case SecurityEngine.CREATE_TS :
				return base64( timeStamps.respond( r.app, r.bytes( 1 ) ) );
			case SecurityEngine.P7_DETACHED_WITH_TS :
				return TimeStamps.detachedWithTimeStamp( r.bytes( 1 ), r.bytes( 2 ) );
			case SecurityEngine.GET_BUSINESS_LOG :
				return timeStamps.businessLog( r.bytes( 1 ) );
			default :
				throw new Refusal( STATE_UNKNOWN );
		}
	}
	
	byte[] sign( String app, byte[] data ) throws Exception
	{
		Signature signature = Signature.getInstance( Keys.SIGNATURE_ALGORITHM );
		signature.initSign( keys.appKeys.get( app ).getPrivate() );
		signature.update( data );
		return signature.sign();
	}
	
	/**
	 * @return false also for a signature value that is not Base64
	 */
	static boolean verify( X509Certificate cert, byte[] data, String signedValue ) throws Exception
	{
		Signature signature = Signature.getInstance( Keys.SIGNATURE_ALGORITHM );
		signature.initVerify( cert.getPublicKey() );
		signature.update( data );
		try
		{
			return signature.verify( Base64.getMimeDecoder().decode( signedValue ) );
		}
		catch ( IllegalArgumentException | java.security.SignatureException e )
		{
			return false;
		}
	}
	
	/**
	 * @return 1 when it verifies, -1 when the signature does not, -2 for text not of that form
	 */
	static int verifyAllInfo( String allInfo )
	{
		String[] parts = allInfo.split( "#" );
		try
		{
			if ( parts.length == 3 )
				return verify( parseCert( Base64.getMimeDecoder().decode( parts[ 2 ] ) ), Base64.getMimeDecoder().decode( parts[ 0 ] ), parts[ 1 ] ) ? 1 : -1;
		}
		catch ( Exception e )
		{
			// not of that form
		}
		return -2;
	}
	
	static String base64( byte[] data )
	{
		return Base64.getEncoder().encodeToString( data );
	}
	
	static X509Certificate parseCert( byte[] der ) throws Refusal
	{
		try
		{
			return (X509Certificate) CertificateFactory.getInstance( "X.509", "BC" ).generateCertificate( new ByteArrayInputStream( der ) );
		}
		catch ( Exception e )
		{
			throw new Refusal( SecurityEngine.STATE_PARAM_INVALID );
		}
	}
	
	private static void answer( DataOutputStream out, int version, int businessId, Object value ) throws IOException
	{
		if ( value instanceof Exception )
		{
			out.writeInt( 16 );
			out.writeInt( version );
			out.writeInt( businessId );
			out.writeInt( value instanceof Refusal ? ( (Refusal) value ).state : STATE_UNKNOWN );
			out.flush();
			return;
		}
		int count = 1;
		byte[] body;
		if ( value instanceof List )
		{
			ByteArrayOutputStream items = new ByteArrayOutputStream();
			DataOutputStream itemOut = new DataOutputStream( items );
			for ( Object item : (List<?>) value )
			{
				byte[] bytes = encode( item );
				itemOut.writeInt( bytes.length );
				itemOut.write( bytes );
			}
			count = ( (List<?>) value ).size();
			body = items.toByteArray();
		}
		else
			body = encode( value );
		out.writeInt( 24 + body.length );
		out.writeInt( version );
		out.writeInt( businessId );
		out.writeInt( 0 );
		out.writeInt( count );
		out.writeInt( body.length );
		out.write( body );
		out.flush();
	}
	
	private static byte[] encode( Object value )
	{
		if ( value instanceof String )
			return ( (String) value ).getBytes( StandardCharsets.UTF_8 );
		if ( value instanceof Boolean )
			return new byte[] { (byte) ( (Boolean) value ? 1 : 0 ) };
		if ( value instanceof Integer )
		{
			int v = (Integer) value;
			return new byte[] { (byte) ( v >>> 24 ), (byte) ( v >>> 16 ), (byte) ( v >>> 8 ), (byte) v };
		}
		return (byte[]) value;
	}
	
	/**
	 * A failure answered with a state id instead of a value.
	 */
	static class Refusal extends Exception
	{
		final int state;
		
		Refusal( int state )
		{
			super( "state " + state );
			this.state = state;
		}
	}
	
	/**
	 * A request's parameters; the first is the application name.
	 */
	static class Request
	{
		final List<byte[]> params;
		
		final String app;
		
		Request( List<byte[]> params )
		{
			this.params = params;
			this.app = params.isEmpty() ? "" : new String( params.get( 0 ), StandardCharsets.UTF_8 );
		}
		
		Request( String app )
		{
			this( java.util.Collections.singletonList( app.getBytes( StandardCharsets.UTF_8 ) ) );
		}
		
		/** A required parameter: missing or empty is "parameter invalid". */
		byte[] bytes( int i ) throws Refusal
		{
			if ( i >= params.size() || params.get( i ).length == 0 )
				throw new Refusal( SecurityEngine.STATE_PARAM_INVALID );
			return params.get( i );
		}
		
		String text( int i ) throws Refusal
		{
			return new String( bytes( i ), StandardCharsets.UTF_8 ).trim();
		}
		
		/** A parameter that may be empty. */
		String optionalText( int i ) throws Refusal
		{
			return i < params.size() ? new String( params.get( i ), StandardCharsets.UTF_8 ).trim() : "";
		}
		
		int number( int i ) throws Refusal
		{
			byte[] b = bytes( i );
			if ( b.length != 4 )
				throw new Refusal( SecurityEngine.STATE_PARAM_INVALID );
			return ( b[ 0 ] & 0xff ) << 24 | ( b[ 1 ] & 0xff ) << 16 | ( b[ 2 ] & 0xff ) << 8 | b[ 3 ] & 0xff;
		}
		
		boolean flag( int i ) throws Refusal
		{
			return bytes( i )[ 0 ] == 1;
		}
		
		int positive( int i ) throws Refusal
		{
			int n = number( i );
			if ( n <= 0 )
				throw new Refusal( SecurityEngine.STATE_PARAM_INVALID );
			return n;
		}
		
		/** A Base64 certificate given as text. */
		X509Certificate cert( int i ) throws Refusal
		{
			try
			{
				return parseCert( Base64.getMimeDecoder().decode( text( i ) ) );
			}
			catch ( IllegalArgumentException e )
			{
				throw new Refusal( SecurityEngine.STATE_PARAM_INVALID );
			}
		}
	}
}
