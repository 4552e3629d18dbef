/*
 * Part of the stand-in signature server (see SignatureServer): signed messages made and checked
 * for real with Bouncy Castle's CMS and the JDK's XML signature API: PKCS#7 attached and
 * detached, their details, XML signatures, and counter-signatures.
 */
package stub.svs;

import cn.org.bjca.client.security.SecurityEngine;

import java.io.StringReader;
import java.io.StringWriter;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.crypto.dsig.CanonicalizationMethod;
import javax.xml.crypto.dsig.DigestMethod;
import javax.xml.crypto.dsig.Reference;
import javax.xml.crypto.dsig.SignedInfo;
import javax.xml.crypto.dsig.Transform;
import javax.xml.crypto.dsig.XMLSignature;
import javax.xml.crypto.dsig.XMLSignatureFactory;
import javax.xml.crypto.dsig.dom.DOMSignContext;
import javax.xml.crypto.dsig.dom.DOMValidateContext;
import javax.xml.crypto.dsig.keyinfo.KeyInfoFactory;
import javax.xml.crypto.dsig.spec.C14NMethodParameterSpec;
import javax.xml.crypto.dsig.spec.TransformParameterSpec;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.DERSet;
import org.bouncycastle.asn1.cms.Attribute;
import org.bouncycastle.asn1.cms.AttributeTable;
import org.bouncycastle.asn1.cms.ContentInfo;
import org.bouncycastle.asn1.cms.IssuerAndSerialNumber;
import org.bouncycastle.asn1.cms.SignedData;
import org.bouncycastle.asn1.cms.SignerInfo;
import org.bouncycastle.asn1.x509.Certificate;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cert.jcajce.JcaX509CertificateHolder;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.CMSSignedDataGenerator;
import org.bouncycastle.cms.DefaultSignedAttributeTableGenerator;
import org.bouncycastle.cms.SignerInfoGenerator;
import org.bouncycastle.cms.SignerInformation;
import org.bouncycastle.cms.SignerInformationStore;
import org.bouncycastle.cms.jcajce.JcaSignerInfoGeneratorBuilder;
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoVerifierBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.operator.jcajce.JcaDigestCalculatorProviderBuilder;
import org.bouncycastle.util.CollectionStore;
import org.bouncycastle.util.Store;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

class Messages
{
	private static final XMLSignatureFactory XML = XMLSignatureFactory.getInstance( "DOM" );
	
	private final Keys keys;
	
	Messages( Keys keys )
	{
		this.keys = keys;
	}
	
	private SignerInfoGenerator signer( String app, AttributeTable attributes ) throws Exception
	{
		JcaSignerInfoGeneratorBuilder builder = new JcaSignerInfoGeneratorBuilder( new JcaDigestCalculatorProviderBuilder().build() );
		if ( attributes != null )
			builder.setSignedAttributeGenerator( new DefaultSignedAttributeTableGenerator( attributes ) );
		return builder.build( new JcaContentSignerBuilder( Keys.SIGNATURE_ALGORITHM ).build( keys.appKeys.get( app ).getPrivate() ), keys.appCerts.get( app ) );
	}
	
	byte[] signP7( String app, byte[] data, boolean attach ) throws Exception
	{
		CMSSignedDataGenerator generator = new CMSSignedDataGenerator();
		generator.addSignerInfoGenerator( signer( app, null ) );
		generator.addCertificate( new JcaX509CertificateHolder( keys.appCerts.get( app ) ) );
		return generator.generate( new CMSProcessableByteArray( data ), attach ).getEncoded();
	}
	
	/**
	 * Every signer verified with its certificate from the P7; false for anything that is not
	 * such a P7.
	 */
	static boolean verifyP7( byte[] p7, byte[] detachedData )
	{
		try
		{
			CMSSignedData signed = detachedData == null ? new CMSSignedData( p7 ) : new CMSSignedData( new CMSProcessableByteArray( detachedData ), p7 );
			Collection<SignerInformation> signers = signed.getSignerInfos().getSigners();
			for ( SignerInformation signer : signers )
				if ( !verifySigner( signer, signed.getCertificates() ) )
					return false;
			return !signers.isEmpty();
		}
		catch ( Exception e )
		{
			return false;
		}
	}
	
	@SuppressWarnings( "unchecked" )
	private static boolean verifySigner( SignerInformation signer, Store<X509CertificateHolder> certs ) throws Exception
	{
		Collection<X509CertificateHolder> matches = certs.getMatches( signer.getSID() );
		return !matches.isEmpty() && signer.verify( new JcaSimpleSignerInfoVerifierBuilder().setProvider( "BC" ).build( matches.iterator().next() ) );
	}
	
	/**
	 * Read at the ASN.1 level, so the SM2 P7s with the GM/T content type work too.
	 * 
	 * @param type
	 *            1 the signed data, 2 the signer's certificate, 3 the signature value
	 */
	static byte[] p7Info( byte[] p7, int type ) throws Exception
	{
		SignedData signed;
		SignerInfo signer;
		try
		{
			signed = SignedData.getInstance( ContentInfo.getInstance( p7 ).getContent() );
			signer = SignerInfo.getInstance( signed.getSignerInfos().getObjectAt( 0 ) );
		}
		catch ( Exception e )
		{
			throw new SignatureServer.Refusal( SecurityEngine.STATE_PARAM_INVALID );
		}
		switch ( type )
		{
			case 1 :
				ASN1Encodable content = signed.getEncapContentInfo().getContent();
				return content == null ? new byte[ 0 ] : ASN1OctetString.getInstance( content ).getOctets();
			case 2 :
				byte[] first = new byte[ 0 ];
				for ( ASN1Encodable item : signed.getCertificates() )
				{
					Certificate cert = Certificate.getInstance( item );
					if ( first.length == 0 )
						first = cert.getEncoded();
					ASN1Encodable id = signer.getSID().getId();
					if ( id instanceof IssuerAndSerialNumber && ( (IssuerAndSerialNumber) id ).getSerialNumber().equals( cert.getSerialNumber() ) )
						return cert.getEncoded();
				}
				return first;
			case 3 :
				return signer.getEncryptedDigest().getOctets();
			default :
				throw new SignatureServer.Refusal( SecurityEngine.STATE_PARAM_OUT_RANGE );
		}
	}
	
	static Document parseXml( String xml ) throws SignatureServer.Refusal
	{
		try
		{
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setNamespaceAware( true );
			return factory.newDocumentBuilder().parse( new InputSource( new StringReader( xml ) ) );
		}
		catch ( Exception e )
		{
			throw new SignatureServer.Refusal( SecurityEngine.STATE_PARAM_INVALID );
		}
	}
	
	static String toText( Document doc ) throws Exception
	{
		StringWriter out = new StringWriter();
		TransformerFactory.newInstance().newTransformer().transform( new DOMSource( doc ), new StreamResult( out ) );
		return out.toString();
	}
	
	/**
	 * An enveloped XML signature (RSA-SHA256) carrying the application's certificate.
	 */
	String signXml( String app, String xml ) throws Exception
	{
		Document doc = parseXml( xml );
		Reference reference = XML.newReference( "", XML.newDigestMethod( DigestMethod.SHA256, null ), Collections.singletonList( XML.newTransform( Transform.ENVELOPED, (TransformParameterSpec) null ) ), null, null );
		SignedInfo info = XML.newSignedInfo( XML.newCanonicalizationMethod( CanonicalizationMethod.INCLUSIVE, (C14NMethodParameterSpec) null ), XML.newSignatureMethod( "http://www.w3.org/2001/04/xmldsig-more#rsa-sha256", null ), Collections.singletonList( reference ) );
		KeyInfoFactory keyInfos = XML.getKeyInfoFactory();
		XML.newXMLSignature( info, keyInfos.newKeyInfo( Collections.singletonList( keyInfos.newX509Data( Collections.singletonList( keys.appCerts.get( app ) ) ) ) ) ).sign( new DOMSignContext( keys.appKeys.get( app ).getPrivate(), doc.getDocumentElement() ) );
		return toText( doc );
	}
	
	private static Node signatureNode( Document doc, String name ) throws SignatureServer.Refusal
	{
		Node node = doc.getElementsByTagNameNS( XMLSignature.XMLNS, name ).item( 0 );
		if ( node == null )
			throw new SignatureServer.Refusal( SecurityEngine.STATE_PARAM_INVALID );
		return node;
	}
	
	private static String nodeText( Document doc, String name ) throws SignatureServer.Refusal
	{
		return signatureNode( doc, name ).getTextContent().replaceAll( "\\s", "" );
	}
	
	static boolean verifyXml( String xml )
	{
		try
		{
			Document doc = parseXml( xml );
			X509Certificate cert = SignatureServer.parseCert( java.util.Base64.getDecoder().decode( nodeText( doc, "X509Certificate" ) ) );
			DOMValidateContext context = new DOMValidateContext( cert.getPublicKey(), signatureNode( doc, "Signature" ) );
			return XML.unmarshalXMLSignature( context ).validate( context );
		}
		catch ( Exception e )
		{
			return false;
		}
	}
	
	/**
	 * @param type
	 *            1 the XML without its signature, 2 the signer's certificate, 3 the signature value
	 */
	static String xmlInfo( String xml, int type ) throws Exception
	{
		Document doc = parseXml( xml );
		switch ( type )
		{
			case 1 :
				Node signature = signatureNode( doc, "Signature" );
				signature.getParentNode().removeChild( signature );
				return toText( doc );
			case 2 :
				return nodeText( doc, "X509Certificate" );
			case 3 :
				return nodeText( doc, "SignatureValue" );
			default :
				throw new SignatureServer.Refusal( SecurityEngine.STATE_PARAM_OUT_RANGE );
		}
	}
	
	/**
	 * Each signer of the P7 gets a counter-signature by the application's key, whose signed
	 * attributes also hold the given ones; the application's certificate is added.
	 */
	@SuppressWarnings( { "unchecked", "rawtypes" } )
	byte[] counterSign( String app, byte[] p7, AttributeTable attributes ) throws Exception
	{
		CMSSignedData signed;
		try
		{
			signed = new CMSSignedData( p7 );
		}
		catch ( Exception e )
		{
			throw new SignatureServer.Refusal( SecurityEngine.STATE_PARAM_INVALID );
		}
		CMSSignedDataGenerator generator = new CMSSignedDataGenerator();
		generator.addSignerInfoGenerator( signer( app, attributes ) );
		List<SignerInformation> signers = new ArrayList<SignerInformation>();
		for ( SignerInformation signer : signed.getSignerInfos().getSigners() )
			signers.add( SignerInformation.addCounterSigners( signer, generator.generateCounterSigners( signer ) ) );
		List certs = new ArrayList( signed.getCertificates().getMatches( null ) );
		certs.add( new JcaX509CertificateHolder( keys.appCerts.get( app ) ) );
		signed = CMSSignedData.replaceSigners( signed, new SignerInformationStore( signers ) );
		return CMSSignedData.replaceCertificatesAndCRLs( signed, new CollectionStore( certs ), signed.getAttributeCertificates(), signed.getCRLs() ).getEncoded();
	}
	
	/**
	 * @return the attributes of a JSON object {"oid":"Base64 DER value", ...}
	 */
	static AttributeTable attributes( String json ) throws SignatureServer.Refusal
	{
		ASN1EncodableVector attributes = new ASN1EncodableVector();
		Matcher pair = Pattern.compile( "\"([0-9.]+)\"\\s*:\\s*\"([^\"]*)\"" ).matcher( json );
		try
		{
			while ( pair.find() )
				attributes.add( new Attribute( new ASN1ObjectIdentifier( pair.group( 1 ) ), new DERSet( ASN1Primitive.fromByteArray( java.util.Base64.getMimeDecoder().decode( pair.group( 2 ) ) ) ) ) );
		}
		catch ( Exception e )
		{
			throw new SignatureServer.Refusal( SecurityEngine.STATE_PARAM_INVALID );
		}
		if ( attributes.size() == 0 )
			throw new SignatureServer.Refusal( SecurityEngine.STATE_PARAM_INVALID );
		return new AttributeTable( attributes );
	}
	
	/**
	 * True when the P7 has counter-signatures and every one verifies with its certificate.
	 */
	static boolean verifyCounterSignatures( byte[] p7 )
	{
		try
		{
			CMSSignedData signed = new CMSSignedData( p7 );
			int count = 0;
			for ( SignerInformation signer : signed.getSignerInfos().getSigners() )
				for ( SignerInformation counter : signer.getCounterSignatures().getSigners() )
				{
					if ( !verifySigner( counter, signed.getCertificates() ) )
						return false;
					count++;
				}
			return count > 0;
		}
		catch ( Exception e )
		{
			return false;
		}
	}
	
	/**
	 * True when the counter-signed P7 holds every signature of the original and its
	 * counter-signatures verify.
	 */
	static boolean verifyCounterSigned( byte[] original, byte[] counterSigned )
	{
		try
		{
			Collection<SignerInformation> signers = new CMSSignedData( counterSigned ).getSignerInfos().getSigners();
			for ( SignerInformation signer : new CMSSignedData( original ).getSignerInfos().getSigners() )
			{
				boolean held = false;
				for ( SignerInformation other : signers )
					held |= Arrays.equals( signer.getSignature(), other.getSignature() );
				if ( !held )
					return false;
			}
			return verifyCounterSignatures( counterSigned );
		}
		catch ( Exception e )
		{
			return false;
		}
	}
}
