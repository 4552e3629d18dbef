package cn.org.bjca.client.security;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.file.Files;

import org.junit.BeforeClass;

import stub.svs.SignatureServer;

/**
 * Starts the stand-in server in-process on a free port; profiles point the client at it.
 */
public abstract class StandInServer
{
	protected static SignatureServer server;
	
	@BeforeClass
	public static void startServer() throws Exception
	{
		if ( server == null )
		{
			server = new SignatureServer( 0 );
			server.start();
		}
	}
	
	/**
	 * Writes a profile folder for that address and connection mode and makes it the profile path.
	 */
	protected static File useProfile( String address, String mode ) throws IOException
	{
		File dir = Files.createTempDirectory( "profile" ).toFile();
		try ( FileWriter out = new FileWriter( new File( dir, "SVSClient.properties" ) ) )
		{
			out.write( "ConnectionMode=" + mode + "\nRetryTimes=2\nTimeout=10000\nServerAddress=" + address + "\n" );
		}
		SecurityEngineDeal.setProfilePath( dir.getPath() );
		return dir;
	}
	
	protected static SecurityEngineDeal engine( String app ) throws Exception
	{
		useProfile( "127.0.0.1:" + server.getPort(), "0" );
		return SecurityEngineDeal.getInstance( app );
	}
}
