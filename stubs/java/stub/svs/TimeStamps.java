/*
 * Part of the stand-in signature server (see SignatureServer): the timestamp authority (TSS),
 * done for real with Bouncy Castle's TSP: RFC 3161 requests and responses signed by its own
 * CA-issued certificate, timestamps put into a P7 signer, and its business log, in memory.
 */
package stub.svs;

import cn.org.bjca.client.security.SecurityEngine;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.ASN1Set;
import org.bouncycastle.asn1.DERSet;
import org.bouncycastle.asn1.cms.Attribute;
import org.bouncycastle.asn1.cms.ContentInfo;
import org.bouncycastle.asn1.cms.SignedData;
import org.bouncycastle.asn1.cms.SignerInfo;
import org.bouncycastle.asn1.gm.GMObjectIdentifiers;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.asn1.tsp.TimeStampResp;
import org.bouncycastle.cert.jcajce.JcaCertStore;
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoGeneratorBuilder;
import org.bouncycastle.operator.jcajce.JcaDigestCalculatorProviderBuilder;
import org.bouncycastle.tsp.TSPAlgorithms;
import org.bouncycastle.tsp.TimeStampRequest;
import org.bouncycastle.tsp.TimeStampRequestGenerator;
import org.bouncycastle.tsp.TimeStampResponse;
import org.bouncycastle.tsp.TimeStampResponseGenerator;
import org.bouncycastle.tsp.TimeStampTokenGenerator;
import org.bouncycastle.util.encoders.Hex;

/**
 * Each granted response gets a random 64-bit serial and a log entry keyed by the request's digest,
 * which businessLog matches byte for byte; rejected requests still return an encoded response but
 * leave no entry. detachedWithTimeStamp empties the encapsulated content and appends the token to
 * the first signer's unsigned attributes, leaving any other signers unchanged.
 */
class TimeStamps
{
	/** The authority's policy: an OID of its own (UUID arc). */
	static final ASN1ObjectIdentifier POLICY = new ASN1ObjectIdentifier( "2.25.332155009210022864151066249373153372785.1" );
	
	private final TimeStampResponseGenerator responses;
	
	/** One entry a timestamp issued: the digest stamped, then the entry's text. */
	private final List<Object[]> log = new ArrayList<Object[]>();
	
	TimeStamps( Keys keys ) throws Exception
	{
		TimeStampTokenGenerator tokens = new TimeStampTokenGenerator( new JcaSimpleSignerInfoGeneratorBuilder().build( Keys.SIGNATURE_ALGORITHM, keys.tsaKeys.getPrivate(), keys.tsaCert ), new JcaDigestCalculatorProviderBuilder().build().get( new org.bouncycastle.asn1.x509.AlgorithmIdentifier( org.bouncycastle.asn1.oiw.OIWObjectIdentifiers.idSHA1 ) ), POLICY );
		tokens.addCertificates( new JcaCertStore( Arrays.asList( keys.tsaCert, keys.caCert ) ) );
		responses = new TimeStampResponseGenerator( tokens, TSPAlgorithms.ALLOWED );
	}
	
	/**
	 * A request over the data's SM3 digest.
	 */
	static byte[] request( byte[] data, boolean certReq ) throws Exception
	{
		TimeStampRequestGenerator generator = new TimeStampRequestGenerator();
		generator.setCertReq( certReq );
		return generator.generate( GMObjectIdentifiers.sm3, MessageDigest.getInstance( "SM3", "BC" ).digest( data ), new BigInteger( 64, Keys.RANDOM ) ).getEncoded();
	}
	
	byte[] respond( String app, byte[] requestBytes ) throws Exception
	{
		TimeStampRequest request;
		try
		{
			request = new TimeStampRequest( requestBytes );
		}
		catch ( Exception e )
		{
			throw new SignatureServer.Refusal( SecurityEngine.STATE_PARAM_INVALID );
		}
		Date now = new Date();
		BigInteger serial = new BigInteger( 64, Keys.RANDOM );
		TimeStampResponse response = responses.generate( request, serial, now );
		if ( response.getTimeStampToken() != null )
		{
			SimpleDateFormat time = new SimpleDateFormat( "yyyy-MM-dd HH:mm:ss 'UTC'" );
			time.setTimeZone( TimeZone.getTimeZone( "UTC" ) );
			synchronized ( log )
			{
				log.add( new Object[] { request.getMessageImprintDigest(), "time=" + time.format( now ) + ", application=" + app + ", serial=" + serial.toString( 16 ) + ", digest=" + Hex.toHexString( request.getMessageImprintDigest() ) } );
			}
		}
		return response.getEncoded();
	}
	
	List<String> businessLog( byte[] digest )
	{
		List<String> entries = new ArrayList<String>();
		synchronized ( log )
		{
			for ( Object[] entry : log )
				if ( Arrays.equals( digest, (byte[]) entry[ 0 ] ) )
					entries.add( (String) entry[ 1 ] );
		}
		return entries;
	}
	
	/**
	 * The P7 without its content, its first signer carrying the response's token as the
	 * signature-timestamp attribute. Rebuilt at the ASN.1 level, so the SM2 P7s work too.
	 */
	static byte[] detachedWithTimeStamp( byte[] p7, byte[] responseBytes ) throws Exception
	{
		ContentInfo outer;
		SignedData signed;
		ContentInfo token;
		try
		{
			outer = ContentInfo.getInstance( p7 );
			signed = SignedData.getInstance( outer.getContent() );
			token = TimeStampResp.getInstance( responseBytes ).getTimeStampToken();
		}
		catch ( Exception e )
		{
			throw new SignatureServer.Refusal( SecurityEngine.STATE_PARAM_INVALID );
		}
		if ( token == null || signed.getSignerInfos().size() == 0 )
			throw new SignatureServer.Refusal( SecurityEngine.STATE_PARAM_INVALID );
		ASN1EncodableVector signers = new ASN1EncodableVector();
		for ( int i = 0; i < signed.getSignerInfos().size(); i++ )
		{
			SignerInfo signer = SignerInfo.getInstance( signed.getSignerInfos().getObjectAt( i ) );
			if ( i == 0 )
			{
				ASN1EncodableVector unsigned = new ASN1EncodableVector();
				ASN1Set old = signer.getUnauthenticatedAttributes();
				for ( int j = 0; old != null && j < old.size(); j++ )
					unsigned.add( old.getObjectAt( j ) );
				unsigned.add( new Attribute( PKCSObjectIdentifiers.id_aa_signatureTimeStampToken, new DERSet( token ) ) );
				signer = new SignerInfo( signer.getSID(), signer.getDigestAlgorithm(), signer.getAuthenticatedAttributes(), signer.getDigestEncryptionAlgorithm(), signer.getEncryptedDigest(), new DERSet( unsigned ) );
			}
			signers.add( signer );
		}
		SignedData detached = new SignedData( signed.getDigestAlgorithms(), new ContentInfo( signed.getEncapContentInfo().getContentType(), null ), signed.getCertificates(), signed.getCRLs(), new DERSet( signers ) );
		return new ContentInfo( outer.getContentType(), detached ).getEncoded();
	}
}
