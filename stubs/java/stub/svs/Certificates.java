/*
 * Part of the stand-in signature server (see SignatureServer): certificate details and
 * validation against its CA, its certificate store, verification by serial number, and key pairs
 * made for a PKCS#10 request and later used to sign a hash. All in memory.
 */
package stub.svs;

import cn.org.bjca.client.security.SecurityEngine;

import java.security.KeyPair;
import java.security.Signature;
import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateNotYetValidException;
import java.security.cert.X509Certificate;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;

import org.bouncycastle.asn1.ASN1Encoding;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.ASN1String;
import org.bouncycastle.asn1.DERNull;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.DERSet;
import org.bouncycastle.asn1.cms.Attribute;
import org.bouncycastle.asn1.cms.CMSAttributes;
import org.bouncycastle.asn1.cms.ContentInfo;
import org.bouncycastle.asn1.cms.IssuerAndSerialNumber;
import org.bouncycastle.asn1.cms.SignedData;
import org.bouncycastle.asn1.cms.SignerIdentifier;
import org.bouncycastle.asn1.cms.SignerInfo;
import org.bouncycastle.asn1.cms.Time;
import org.bouncycastle.asn1.nist.NISTObjectIdentifiers;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x509.Certificate;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.pkcs.jcajce.JcaPKCS10CertificationRequestBuilder;

class Certificates
{
	/** An OID of its own (UUID arc) for the image kept with a key pair, signed in getSignData. */
	static final ASN1ObjectIdentifier IMAGE_ATTRIBUTE = new ASN1ObjectIdentifier( "2.25.332155009210022864151066249373153372785" );
	
	/** The codes of int results, as the README lists them. */
	static final int VALID = 1, NOT_VERIFIED = -1, FOREIGN = -3, EXPIRED = -4, NOT_YET_VALID = -5, UNKNOWN_SERIAL = -6;
	
	private final Keys keys;
	
	/** The saved certificates by serial number, in the order saved. */
	private final Map<String, X509Certificate> store = new LinkedHashMap<String, X509Certificate>();
	
	/** Key pairs made by getP10, by keyPairID, with the image and hash given with them. */
	private final Map<String, Object[]> keyPairs = new LinkedHashMap<String, Object[]>();
	
	Certificates( Keys keys )
	{
		this.keys = keys;
	}
	
	static String serial( X509Certificate cert )
	{
		return cert.getSerialNumber().toString( 16 );
	}
	
	/**
	 * @param type
	 *            1 version, 2 serial number, 3 subject, 4 issuer, 5 not before, 6 not after
	 */
	static String info( X509Certificate cert, int type ) throws SignatureServer.Refusal
	{
		SimpleDateFormat date = new SimpleDateFormat( "yyyyMMddHHmmss" );
		date.setTimeZone( TimeZone.getTimeZone( "UTC" ) );
		switch ( type )
		{
			case 1 :
				return String.valueOf( cert.getVersion() );
			case 2 :
				return serial( cert );
			case 3 :
				return X500Name.getInstance( cert.getSubjectX500Principal().getEncoded() ).toString();
			case 4 :
				return X500Name.getInstance( cert.getIssuerX500Principal().getEncoded() ).toString();
			case 5 :
				return date.format( cert.getNotBefore() );
			case 6 :
				return date.format( cert.getNotAfter() );
			default :
				throw new SignatureServer.Refusal( SecurityEngine.STATE_PARAM_OUT_RANGE );
		}
	}
	
	/**
	 * @return the extension's value as text, empty when the certificate has none
	 */
	static String infoByOid( X509Certificate cert, String oid ) throws Exception
	{
		byte[] extension = cert.getExtensionValue( oid );
		if ( extension == null )
			return "";
		ASN1Primitive value = ASN1Primitive.fromByteArray( ASN1OctetString.getInstance( extension ).getOctets() );
		return value instanceof ASN1String ? ( (ASN1String) value ).getString() : value.toString();
	}
	
	/**
	 * The dates first, then whether the CA issued it.
	 */
	int validate( X509Certificate cert )
	{
		try
		{
			cert.checkValidity();
			cert.verify( keys.caCert.getPublicKey() );
			return VALID;
		}
		catch ( CertificateExpiredException e )
		{
			return EXPIRED;
		}
		catch ( CertificateNotYetValidException e )
		{
			return NOT_YET_VALID;
		}
		catch ( Exception e )
		{
			return FOREIGN;
		}
	}
	
	synchronized void save( X509Certificate cert )
	{
		store.put( serial( cert ), cert );
	}
	
	/**
	 * @param withOwn
	 *            also the applications' own certificates
	 * @return null when none has that serial number
	 */
	synchronized X509Certificate get( String serial, boolean withOwn )
	{
		X509Certificate cert = store.get( serial.toLowerCase() );
		for ( X509Certificate own : keys.appCerts.values() )
			if ( cert == null && withOwn && serial( own ).equalsIgnoreCase( serial ) )
				cert = own;
		return cert;
	}
	
	/**
	 * The saved certificates whose subject, issuer and serial number contain the given texts,
	 * skipping start of them and at most count.
	 */
	synchronized List<String> find( String subject, String issuer, String serial, int start, int count ) throws Exception
	{
		if ( start < 0 || count < 0 )
			throw new SignatureServer.Refusal( SecurityEngine.STATE_PARAM_INVALID );
		List<String> found = new ArrayList<String>();
		for ( X509Certificate cert : store.values() )
			if ( info( cert, 3 ).contains( subject ) && info( cert, 4 ).contains( issuer ) && serial( cert ).contains( serial.toLowerCase() ) && found.size() < (long) start + count )
				found.add( SignatureServer.base64( cert.getEncoded() ) );
		return found.subList( Math.min( start, found.size() ), found.size() );
	}
	
	/**
	 * @return the keyPairID and the PKCS#10 request signed by the new key pair
	 */
	List<Object> newKeyPair( byte[] image, byte[] hash ) throws Exception
	{
		KeyPair pair = Keys.newKeyPair();
		String id = UUID.randomUUID().toString();
		synchronized ( this )
		{
			keyPairs.put( id, new Object[] { pair, image, hash } );
		}
		byte[] p10 = new JcaPKCS10CertificationRequestBuilder( new X500Name( "CN=" + id ), pair.getPublic() ).build( new JcaContentSignerBuilder( Keys.SIGNATURE_ALGORITHM ).build( pair.getPrivate() ) ).getEncoded();
		return Arrays.<Object> asList( id, p10 );
	}
	
	/**
	 * A detached PKCS#7 over the hash, signed by the key pair, carrying the certificate and the
	 * image kept with the key pair as a signed attribute.
	 * 
	 * @return the code (0, -1 for an unknown keyPairID, -2 for another hash than getP10's) and the
	 *         P7, empty on failure
	 */
	List<Object> signHash( String id, byte[] hash, byte[] certificate ) throws Exception
	{
		Object[] kept;
		synchronized ( this )
		{
			kept = keyPairs.get( id );
		}
		if ( kept == null || !Arrays.equals( hash, (byte[]) kept[ 2 ] ) )
			return Arrays.<Object> asList( kept == null ? -1 : -2, new byte[ 0 ] );
		Certificate cert;
		try
		{
			cert = Certificate.getInstance( certificate );
		}
		catch ( Exception e )
		{
			throw new SignatureServer.Refusal( SecurityEngine.STATE_PARAM_INVALID );
		}
		DERSet attributes = new DERSet( new Attribute[] { new Attribute( CMSAttributes.contentType, new DERSet( PKCSObjectIdentifiers.data ) ), new Attribute( CMSAttributes.signingTime, new DERSet( new Time( new Date() ) ) ), new Attribute( CMSAttributes.messageDigest, new DERSet( new DEROctetString( hash ) ) ), new Attribute( IMAGE_ATTRIBUTE, new DERSet( new DEROctetString( (byte[]) kept[ 1 ] ) ) ) } );
		Signature signature = Signature.getInstance( Keys.SIGNATURE_ALGORITHM );
		signature.initSign( ( (KeyPair) kept[ 0 ] ).getPrivate() );
		signature.update( attributes.getEncoded( ASN1Encoding.DER ) );
		AlgorithmIdentifier sha256 = new AlgorithmIdentifier( NISTObjectIdentifiers.id_sha256 );
		SignerInfo signer = new SignerInfo( new SignerIdentifier( new IssuerAndSerialNumber( cert ) ), sha256, attributes, new AlgorithmIdentifier( PKCSObjectIdentifiers.rsaEncryption, DERNull.INSTANCE ), new DEROctetString( signature.sign() ), null );
		SignedData signed = new SignedData( new DERSet( sha256 ), new ContentInfo( PKCSObjectIdentifiers.data, null ), new DERSet( cert ), null, new DERSet( signer ) );
		return Arrays.<Object> asList( 0, new ContentInfo( PKCSObjectIdentifiers.signedData, signed ).getEncoded( ASN1Encoding.DER ) );
	}
}
