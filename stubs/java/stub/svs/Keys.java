/*
 * Part of the stand-in signature server (see SignatureServer): the keys and certificates it
 * holds in memory, all made at start: a CA, an RSA key pair with a CA-issued certificate for each
 * application it serves, and the timestamp authority's certificate.
 */
package stub.svs;

import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Security;
import java.security.cert.X509Certificate;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.BasicConstraints;
import org.bouncycastle.asn1.x509.ExtendedKeyUsage;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.KeyPurposeId;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;

class Keys
{
	static final String SIGNATURE_ALGORITHM = "SHA256withRSA";
	
	static final String[] APPLICATIONS = { "SVSDefault", "BJCADevice", "TSSDefault", "SecXV3Default", "ZGYDSM2" };
	
	static final SecureRandom RANDOM = new SecureRandom();
	
	static
	{
		if ( Security.getProvider( "BC" ) == null )
			Security.addProvider( new BouncyCastleProvider() );
	}
	
	final KeyPair caKeys = newKeyPair();
	
	final X500Name caName = new X500Name( "CN=Stand-in SVS CA,O=Stand-in" );
	
	final X509Certificate caCert;
	
	final Map<String, KeyPair> appKeys = new LinkedHashMap<String, KeyPair>();
	
	final Map<String, X509Certificate> appCerts = new LinkedHashMap<String, X509Certificate>();
	
	final KeyPair tsaKeys = newKeyPair();
	
	final X509Certificate tsaCert;
	
	Keys() throws Exception
	{
		caCert = issue( caName, caKeys.getPublic(), true, null );
		for ( String app : APPLICATIONS )
		{
			KeyPair pair = newKeyPair();
			appKeys.put( app, pair );
			appCerts.put( app, issue( new X500Name( "CN=" + app + ",O=Stand-in" ), pair.getPublic(), false, null ) );
		}
		tsaCert = issue( new X500Name( "CN=Stand-in TSA,O=Stand-in" ), tsaKeys.getPublic(), false, KeyPurposeId.id_kp_timeStamping );
	}
	
	static KeyPair newKeyPair()
	{
		try
		{
			KeyPairGenerator generator = KeyPairGenerator.getInstance( "RSA" );
			generator.initialize( 2048, RANDOM );
			return generator.generateKeyPair();
		}
		catch ( Exception e )
		{
			throw new IllegalStateException( e );
		}
	}
	
	/**
	 * A certificate signed by the CA, valid from a day ago for ten years.
	 */
	private X509Certificate issue( X500Name subject, PublicKey key, boolean isCa, KeyPurposeId purpose ) throws Exception
	{
		long now = System.currentTimeMillis();
		JcaX509v3CertificateBuilder builder = new JcaX509v3CertificateBuilder( caName, new BigInteger( 64, RANDOM ).setBit( 63 ), new Date( now - 86400000L ), new Date( now + 3650L * 86400000L ), subject, key );
		builder.addExtension( Extension.basicConstraints, true, new BasicConstraints( isCa ) );
		if ( purpose != null )
			builder.addExtension( Extension.extendedKeyUsage, true, new ExtendedKeyUsage( purpose ) );
		return new JcaX509CertificateConverter().getCertificate( builder.build( new JcaContentSignerBuilder( SIGNATURE_ALGORITHM ).build( caKeys.getPrivate() ) ) );
	}
}
