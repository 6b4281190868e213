/*
 * Keeps private keys and certificates in one PKCS#12 key store, which is serialized to bytes and
 * saved through PrivateKeyStore under the key packName + "/CREDENTIAL", protected by the fixed
 * password PKCS12_PASSWORD. Each writing method loads those bytes (or starts an empty store),
 * changes entries, stores the result again, deletes the old key and puts the new bytes. mkReq
 * makes a key pair and a PKCS#10 request and parks the private key under a random alias behind a
 * placeholder certificate from genCert. importCert later finds that key by a sign-and-verify test
 * against the issued certificate and files it under "CN_serial". loadCredential copies one entry
 * into the in-memory key and certificates that sign uses, and packName, empty by default, must be
 * set first to address a given store.
 */
package cn.com.torvarel.infosignwrapper;

import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.math.BigInteger;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Security;
import java.security.Signature;
import java.security.SignatureException;
import java.security.cert.CertPath;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.CertificateParsingException;
import java.security.cert.X509Certificate;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

import javax.security.auth.x500.X500Principal;

import org.bouncycastle.asn1.DERObject;
import org.bouncycastle.asn1.DERObjectIdentifier;
import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.ASN1InputStream;
import org.bouncycastle.asn1.x509.BasicConstraints;
import org.bouncycastle.asn1.x509.X509NameTokenizer;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.util.encoders.Base64;

public class Credentials {

	private static final String TAG = "Credential";

	private static Credentials singleton = null;

	/**
	 * Creates the shared instance on the first call and returns that same one afterwards; the
	 * constructor is public as well, so callers can still make separate instances, each with its
	 * own in-memory key, certificates and bundle.
	 */
	public static Credentials getInstance(){
		if ( singleton == null ) singleton = new Credentials(); 
		return singleton;
	}

	/**
	 * Suffix of the storage key: with packName "app" the store lives under "app/CREDENTIAL".
	 */
	private static final String CREDENTIAL = "CREDENTIAL";
	/**
	 * Protects the serialized store and also every key entry written into it, so all loads and
	 * getKey calls in this class use it.
	 */
	public static final String PKCS12_PASSWORD = "changeit";

	public static final String JKS = "JKS";
	public static final String PKCS12 = "PKCS12";
	/**
	 * PUBLIC_KEY and PRIVATE_KEY are mBundle keys; hasKeyPair reports true only when both are
	 * present.
	 */
	public static final String PUBLIC_KEY = "KEY";
	public static final String PRIVATE_KEY = "PKEY";

	private PrivateKeyStore mKeyStore;
	/**
	 * Raw bytes by kind; the PKCS12 entry holds the key store bytes last given to saveCredential
	 * or loadCredential, and extractPkcs12 reads them from here.
	 */
	private HashMap<String,byte[]> mBundle;
	private PrivateKey mUserKey ;
	private X509Certificate mUserCert;
	private List<X509Certificate> mCaCerts;
	/**
	 * Set by extractPkcs12 to the alias of the entry it installed.
	 */
	private String mName = "";
	
	/**
	 * Prefix of the storage key shared by every method that reads or writes the stored key store.
	 */
	private String packName = "";

	public X509Certificate getUserCertificate(){
		return mUserCert; 
	}

	public Credentials() {
		mKeyStore = PrivateKeyStore.getInstance();
		mBundle = new HashMap<String,byte[]>();
		mCaCerts = new ArrayList<X509Certificate>();
	} 

	/**
	 * Imports the first private key entry of a Base64-encoded PKCS#12 file into the
	 * stored key store, under the CN of its certificate.
	 * 
	 * @param userKeyFile Base64-encoded PKCS#12 data
	 * @param password the password of the PKCS#12 data
	 * @throws Exception
	 */
	 
	public void saveCredential(byte[] userKeyFile, String password) throws Exception {        
		// These locals shadow the fields of the same names, so saveCredential leaves the object's
		// mUserKey and mUserCert unchanged and sign does not see the imported key.
		java.security.cert.X509Certificate mUserCert;
		java.security.PrivateKey mUserKey; 
		// Replaces any bytes loadCredential put under PKCS12, so a later extractPkcs12 reads this
		// input instead.
		mBundle.put(PKCS12, Base64.decode(userKeyFile));
		KeyStore userKeystore = KeyStore.getInstance("PKCS12");
		KeyStore.PasswordProtection passProt = new KeyStore.PasswordProtection(password.toCharArray());  
		userKeystore.load(new ByteArrayInputStream(mBundle.get(PKCS12)), passProt.getPassword());

		mUserKey = null;
		Object oAlias = null;
		// Stops at the first key entry that yields a non-null key; oAlias keeps the last alias
		// seen even when no key was found, and mUserKey stays null in that case.
		for (Enumeration<String> e = userKeystore.aliases();e.hasMoreElements();) {
			oAlias = e.nextElement();
			if (oAlias instanceof String) {
				String sAlias = (String) oAlias;
				if (userKeystore.isKeyEntry(sAlias)) {
					mUserKey = (PrivateKey) userKeystore.getKey(sAlias, password.toCharArray());
					if ( mUserKey != null ) {
						break;
					}
				}
			}
		}

		// the chain is taken from the last alias looked at
		java.security.cert.Certificate[] certs = getCertChain(userKeystore, (String) oAlias);
		// Index 0 is the end-entity certificate; an alias without a chain makes getCertChain
		// return null and this indexing throws.
		mUserCert = (X509Certificate)certs[0];
		// The CN becomes the alias: subject "CN=demo, O=Example" gives "demo".
		String dnpart = getPartFromDN(getSubjectDN(mUserCert), "CN");


		KeyStore alleKeystore= KeyStore.getInstance(PKCS12);
		byte[] bytes = mKeyStore.get(packName+"/"+CREDENTIAL);
		// No stored bytes yet means this is the first credential, so an empty store is created.
		if(bytes==null){
			alleKeystore.load(null, null);
		}else{
			alleKeystore.load(new ByteArrayInputStream(bytes),PKCS12_PASSWORD.toCharArray());
			// Becomes true when an existing alias equals the new CN, so a re-import of the same CN
			// replaces the old entry.
			boolean flag = false;
			Enumeration<String> es = alleKeystore.aliases();
			while (es.hasMoreElements()) {
				Object oStoredAlias = es.nextElement();
				if(!(oStoredAlias instanceof String)) {
					flag=false;
				}else{
					String sAlias = (String) oStoredAlias;
					if(sAlias.equals(dnpart)){
						flag=true;	
					}
				}
			}
			//以下删除掉重复的证书数据
			if(flag){
				alleKeystore.deleteEntry(dnpart);
			}
		}

		// setKeyEntry on the same alias overrides the certificate entry, so the alias ends up as a
		// key entry carrying the full chain.
		alleKeystore.setCertificateEntry(dnpart, mUserCert);
		alleKeystore.setKeyEntry(dnpart, mUserKey, PKCS12_PASSWORD.toCharArray(), certs);


		ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
		alleKeystore.store(byteArrayOutputStream,PKCS12_PASSWORD.toCharArray());

		// The old bytes are removed before the new serialized store is written under the same key.
		deleteCredential(packName);
		mKeyStore.put(packName+"/"+CREDENTIAL, byteArrayOutputStream.toByteArray()); 

	}

    /**
     * Certificates whose basic constraints mark a CA go to mCaCerts and any other replaces
     * mUserCert; null input does nothing.
     */
    private void parseCert(byte[] certbytes) throws Exception {
        if(certbytes != null) {
        	CertificateFactory cf = CertificateFactory.getInstance("X.509");
            ByteArrayInputStream in = new ByteArrayInputStream(certbytes);
            X509Certificate cert = (X509Certificate) cf.generateCertificate(in);
            
            if (isCa(cert)) {
            	Log.d(TAG, "got a CA cert");
            	mCaCerts.add(cert);
            } else {
            	Log.d(TAG, "got a user cert");
            	mUserCert = cert;
            }
            
        }
    }

    private boolean isCa(X509Certificate cert) {
    	boolean isCA = false;
    	try {
    		// basic constraints extension
    		byte[] extensionValue = cert.getExtensionValue("2.5.29.19");
    		// getExtensionValue returns the DER OCTET STRING that wraps the extension, so one
    		// decode unwraps it and a second reads the BasicConstraints sequence.
    		ASN1OctetString derOctetStr = (ASN1OctetString) new ASN1InputStream(extensionValue).readObject();
    		byte[] octets = derOctetStr.getOctets();
    		DERObject seq = new ASN1InputStream(octets).readObject();
    		isCA = new BasicConstraints((ASN1Sequence) seq).isCA();
    	} catch (Exception e) { }
    	return isCA;    	
    }

    boolean hasPkcs12KeyStore() {
        return mBundle.containsKey(PKCS12);
    }

    boolean hasKeyPair() {
    	return ((mBundle.containsKey(PUBLIC_KEY)) && (mBundle.containsKey(PRIVATE_KEY)));
    }

    boolean hasUserCertificate() {
    	return (mUserCert != null);
    }

    /**
     * Parses a PKCS#8-encoded RSA key; a malformed key is logged and rethrown unchecked.
     */
    void setPrivateKey(byte[] privKey) {
		try {
			KeyFactory keyFac = KeyFactory.getInstance("RSA");			
			PKCS8EncodedKeySpec keySpec = new PKCS8EncodedKeySpec(privKey);
	    	mUserKey = keyFac.generatePrivate(keySpec);
		} catch (Exception e) {
			Log.w(TAG, "setPrivateKey(): " + e);
			throw new RuntimeException(e);
		}		
    }


    boolean containsAnyRawData() {
        return !mBundle.isEmpty();
    }

    void setName(String name) {
    	mName = name;
    }
    
    String getName() {
    	return mName;
    }
    
    /**
     * Loads the bytes under PKCS12 with the given password; an empty store returns false, and the
     * named alias is installed only if it is a private-key entry.
     */
    private boolean extractPkcs12(String password, String alias) throws Exception {
    	boolean status = false;

    	KeyStore userKeystore = KeyStore.getInstance("PKCS12");
    	KeyStore.PasswordProtection passProt = new KeyStore.PasswordProtection(password.toCharArray());
    	userKeystore.load(new ByteArrayInputStream(mBundle.get(PKCS12)), passProt.getPassword());

    	if (! userKeystore.aliases().hasMoreElements()) {
    		return false;
    	}

		KeyStore.Entry entry = userKeystore.getEntry(alias, passProt);
		Log.d(TAG, "extracted alias = " + alias + ", entry=" + (entry == null ? null : entry.getClass()));
		if (entry instanceof KeyStore.PrivateKeyEntry) {
			KeyStore.PrivateKeyEntry pke = (KeyStore.PrivateKeyEntry) entry;
			mName = alias;
			status = installFrom(pke);
		} else {
			// A missing alias (getEntry gives null) or a non-key entry also returns true, leaving
			// the current key and certificates untouched.
			status = true;
		}

    	return status;
    }

    /**
     * Replaces key, certificate and mCaCerts together; the chain's element 0 is the user
     * certificate, so mCaCerts holds it too, ahead of the issuers.
     */
    private synchronized boolean installFrom(KeyStore.PrivateKeyEntry pke) {
    	mUserKey = pke.getPrivateKey();
    	mUserCert = (X509Certificate) pke.getCertificate();
    	Certificate[] caCerts = pke.getCertificateChain();
    	Log.d(TAG, "# certs extracted = " + caCerts.length);
    	mCaCerts = new ArrayList<X509Certificate>(caCerts.length);
    	for ( Certificate cert : caCerts ) {
    		mCaCerts.add((X509Certificate) cert);
        }
    	Log.d(TAG, "# ca certs extracted = " + mCaCerts.size());     

    	return true;
    }
    
	//读取已保存的证书库，并提取指定别名的证书和私钥
	public void loadCredential(String name) throws Exception {
		byte[] p12bytes = mKeyStore.get(packName+"/"+CREDENTIAL);
		if(p12bytes !=null){
			Log.d(TAG,"# loadCredential bytes != null");
			mBundle.put(PKCS12, p12bytes);
			extractPkcs12(PKCS12_PASSWORD,name);
		}
	}
	/**
	 * Uses its parameter, not the field, so callers in this class pass the field to remove the
	 * current store.
	 */
	public void deleteCredential(String packName) {
		mKeyStore.deleteKey(packName+"/"+CREDENTIAL);
	}
	public String Base64Encode(byte[] bytes){
		return new String(Base64.encode(bytes));
	}

	public byte[] Base64Decode(String base64String){
		return Base64.decode(base64String.getBytes());
	}
	//对原文的签名与验签 	 
	public String sign( String message) throws Exception {
		Signature signatureHandle = Signature.getInstance("SHA1WithRSA");
		signatureHandle.initSign(mUserKey);
		signatureHandle.update(message.getBytes());
		byte[] signedChars = signatureHandle.sign();
		String ret = new String(Base64.encode(signedChars));
		return ret;
	}
	/**
	 * initVerify with a certificate takes its public key; the Base64 signature from sign is
	 * decoded before the check.
	 */
	public boolean verify(java.security.cert.X509Certificate cert, String message, String signature) throws Exception  {
		Signature signatureHandle = Signature.getInstance("SHA1WithRSA");
		signatureHandle.initVerify(cert);
		signatureHandle.update(message.getBytes());
		return signatureHandle.verify(Base64.decode(signature));
		
	}



	/**
	 * SHA-1 gives 20 bytes, which Base64 turns into a 28-character string.
	 */
	public String hash(String message) throws Exception  {
		MessageDigest md5Handle = MessageDigest.getInstance("SHA-1");
		md5Handle.update(message.getBytes());
		byte[] b = md5Handle.digest();    
		String base64String = new String(Base64.encode(b));
		return base64String;
	}


	/**
	 * Creates a (PKCS#12) java key store.
	 * 
	 * @param userKeyAlias The alias of the user key
	 * @param key The user key itself
	 * @param keyPassword The password that protects key
	 * @param cert The associated certificate
	 * @param caCerts The chain of CA certificates that correspond to the actual key
	 * @return the created key store
	 * @throws Exception
	 */
	public static KeyStore createJKS(
			String userKeyAlias,
			PrivateKey key,
			String keyPassword,
			X509Certificate cert,
			Certificate[] caCerts) throws Exception {
		if (null==cert) throw new IllegalArgumentException("Parameter cert cannot be null.");
		// The chain is the user certificate followed by caCerts: two CA certificates give a chain
		// of 3, and null caCerts gives 1.
		int certChainLength = (null==caCerts) ? 1 : 1+caCerts.length;
		Certificate[] clientCertChain = new Certificate[certChainLength];
		// fill the chain
		clientCertChain[0]=cert;
		// if there is a CA-chain, add it to the key store too
		if (null != caCerts) {            
			for (int i=0; i<caCerts.length; i++) {
				clientCertChain[i+1] = caCerts[i];
			}
		}

		KeyStore PKCS12jks = KeyStore.getInstance(PKCS12);
		PKCS12jks.load(null, null);
		X509Certificate[] certs12 = {cert};
		// This first key entry carries only the user certificate; the later setKeyEntry under the
		// same alias overrides it with the full chain.
		PKCS12jks.setKeyEntry(userKeyAlias, key, keyPassword.toCharArray(), certs12);

		if (null != caCerts) {
			// there is a CA cert chain. make sure that is root is self signed
			boolean isSelfSigned = isSelfSigned((X509Certificate) caCerts[caCerts.length-1]);   

			if (!isSelfSigned) {
				throw new IllegalArgumentException("Root cert is not self-signed.");
			}
			// The root is also stored as a separate trusted certificate entry under "cacert".
			PKCS12jks.setCertificateEntry("cacert", caCerts[caCerts.length-1]);
		}
		// now add user key & certificate
		PKCS12jks.setKeyEntry(userKeyAlias, key, keyPassword.toCharArray(), clientCertChain);

		return PKCS12jks;
	}    
	/**
	 * Compares the DN strings; for a null or non-X.509 certificate getDN returns null and this
	 * equals call throws.
	 */
	public static boolean isSelfSigned(Certificate cert) {
		return getSubjectDN(cert).equals(getIssuerDN(cert));
	}
	//取得X509CERT两个主要参数
	private static String getDN(Certificate cert, int dnType) {
		String ret = null;
		if (cert != null) {
			if (cert instanceof X509Certificate) {
				try {
					CertificateFactory cFactory = CertificateFactory.getInstance("X.509");
					X509Certificate x509Cert;

					// Certificate -> X509Certificate, to get access to getSubjectDN()   
			        x509Cert = (X509Certificate) cFactory.generateCertificate(new ByteArrayInputStream(cert.getEncoded()));



					if (dnType==1) {
						ret = x509Cert.getSubjectDN().toString();
					} else {
						ret = x509Cert.getIssuerDN().toString();
					}
				}
				catch (Exception e) {
					System.out.println("Could not get DN from X509Certificate. " + e.getMessage());
				}
			} else {                
				ret = null;
			}
		}
		return ret;
	}

	public static String getSubjectDN(Certificate cert) {
		return getDN(cert, 1);
	}

	public static String getIssuerDN(Certificate cert) {
		return getDN(cert, 2);
	}

	//从DN字符串中获取指定部分

	public static String getPartFromDN(String dn, String dnpart) {
		System.out.println(">getPartFromDN: dn:'"+dn+"', dnpart="+dnpart);     

		String retval = null;
		// Returns null for a null DN or key, or when no component matches.
		if ((dn != null) && (dnpart != null)){                       
			String keyToSearch = dnpart + "=";  

			X509NameTokenizer st = new X509NameTokenizer(dn);
			String dnlem;

			SEARCHLOOP:
			while (st.hasMoreTokens()) {
				dnlem = st.nextToken();
				// A token must be longer than "CN=" so a component with an empty value is skipped;
				// the key match ignores case, so "cn=demo" also yields "demo", and the first match
				// wins.
				if (dnlem.length() > keyToSearch.length()) {
					String key = dnlem.substring(0, keyToSearch.length());

					if (key.equalsIgnoreCase(keyToSearch)) {
						retval = dnlem.substring(keyToSearch.length());
						break SEARCHLOOP;
					}
				}                                                                    
			}
		}

		System.out.println("<getpartFromDN: resulting DN part="+retval);        

		return retval;
	}
	//取得keyStore中指定别名的证书链
	public static java.security.cert.Certificate[] getCertChain(KeyStore keyStore, String alias) throws KeyStoreException {
		System.out.println(">getCertChain: alias='"+alias+"'");

		java.security.cert.Certificate[]  certs =null;

		// getCertificateChain returns null for a missing alias or a certificate-only entry, and
		// that null is returned unchanged.
		certs = keyStore.getCertificateChain(alias);

		if (certs != null) {
			System.out.println("Certchain retrieved from alias '"+alias+"' has length "+certs.length);
			if (certs.length < 1) {
				System.out.println("Cannot load certificate chain with alias '"+alias+"' from keystore.");
				System.out.println("<getCertChain: alias='"+alias+"', retlength="+certs.length);
			} else {
				// never true here, as the chain holds at least one certificate
				if (certs.length <= 0) {
					// Load chain from keystore using the issuer
					List<Certificate> completeCertsList = new ArrayList<Certificate>();
					// add the certs we already have...
					for (int i = 0; i < certs.length; i++) {
						completeCertsList.add(certs[i]);
					}
					// We may need to loop until we reach a self-signed cert as RootCA
					boolean rootReached = false;
					while (!rootReached) {
						// Load next lower cert
						String caDNPart = getPartFromDN(getIssuerDN((X509Certificate) completeCertsList.get(completeCertsList.size() - 1)), "CN");
						java.security.cert.Certificate[] higherCerts = keyStore.getCertificateChain(caDNPart);
						if (higherCerts == null) {
							// there are no more issuer certs
							rootReached = true;
						} else {
							System.out.println("Loaded certificate chain with length "+higherCerts.length+" with alias '"+caDNPart+"'.");
							if (higherCerts.length == 0) {
								System.out.println("No RootCA certificate found!");
								rootReached = true;
							}
							// add the certs we found
							for (int i = 0; i < higherCerts.length; i++) {
								completeCertsList.add(higherCerts[i]);
								// Just to be safe, check if the cert we added was self signed...
								if (isSelfSigned((X509Certificate) higherCerts[i])) {
									rootReached = true;
								}
							}
						}
					}
					// Now set the new certchain as return value.
					certs = new java.security.cert.Certificate[completeCertsList.size()];
					for (int i = 0; i < certs.length; i++) {
						certs[i] = (X509Certificate) completeCertsList.get(i);
						System.out.println("Issuer='"+getIssuerDN((X509Certificate) certs[i])+"'.");
						System.out.println("Subject='"+getSubjectDN((X509Certificate) certs[i])+"'.");
					}
					System.out.println("<getCertChain: alias='"+alias+"', retlength="+(certs == null ? 0 : certs.length));
					return certs;
				}
				// A self-signed last element is only logged; the array is returned as read from
				// the store.
				if (isSelfSigned((X509Certificate) certs[certs.length - 1])) {
					System.out.println("Issuer='"+getIssuerDN((X509Certificate) certs[certs.length-1])+"'.");
					System.out.println("Subject='"+getSubjectDN((X509Certificate) certs[certs.length-1])+"'.");
				}
				System.out.println("<getCertChain: alias='"+alias+"', retlength="+(certs == null ? 0 : certs.length));
			}
		}
		return certs;
	}

	//产生CSR
	//支持的密钥算法、密钥算法参数
	//返回：证书请求
	//根据密钥算法和密钥长度产生密钥对，用公钥和主体名产生证书请求并签名，私钥以临时证书保存到证书库中，最终返回证书请求。
	public org.bouncycastle.jce.PKCS10CertificationRequest mkReq(String alg,int len) throws Exception
	{
		// Security.addProvider leaves an already installed provider in place, so repeated calls do
		// not add Bouncy Castle twice.
		Security.addProvider(new org.bouncycastle.jce.provider.BouncyCastleProvider());
		KeyPairGenerator kpg = KeyPairGenerator.getInstance(alg, "BC");
		kpg.initialize(len);
		KeyPair kp = kpg.generateKeyPair();
		PublicKey publicKey = kp.getPublic();
		PrivateKey privateKey = kp.getPrivate();

		X500Principal subjectDN = new X500Principal("cn=demo");
		// The request is signed with SHA1withRSA, so alg has to produce a key that this algorithm
		// accepts, and the subject is fixed to "cn=demo".
		org.bouncycastle.jce.PKCS10CertificationRequest cr = new org.bouncycastle.jce.PKCS10CertificationRequest("SHA1withRSA", subjectDN, publicKey, null, privateKey);

		//修改证书请求的签名算法alg 1.2.840.113549.1.1.5
		org.bouncycastle.asn1.x509.AlgorithmIdentifier sigAlgId = new org.bouncycastle.asn1.x509.AlgorithmIdentifier(new DERObjectIdentifier("1.2.840.113549.1.1.5"));  
		// sigAlgId is private in the request class, so reflection replaces it with an identifier
		// built from the OID alone; the signature covers only the request info, so it still
		// verifies afterwards.
		Field f = org.bouncycastle.asn1.pkcs.CertificationRequest.class.getDeclaredField("sigAlgId"); // get field
		f.setAccessible(true); // make it accessible
		f.set(cr, sigAlgId); // set field value
		Log.d("infosignwrapper", "s1 = "+new String(Base64.encode(cr.getEncoded() )));


		KeyStore alleKeystore= KeyStore.getInstance(PKCS12);
		byte[] bytes = mKeyStore.get(packName+"/"+CREDENTIAL);
		if(bytes==null){
			alleKeystore.load(null, null);
		}else{
			alleKeystore.load(new ByteArrayInputStream(bytes),PKCS12_PASSWORD.toCharArray());
		}
		
		// A PKCS#12 key entry needs a certificate chain, so the new private key is stored behind a
		// placeholder certificate it signed.
		X509Certificate[] certs = {genCert(privateKey)};
		boolean flag = true;
		Double d = null; 
		// pick a random alias not yet in the key store
		while (flag) {
			d= Math.random();
			flag=alleKeystore.containsAlias(d.toString());
		}
		alleKeystore.setKeyEntry(d.toString(), privateKey, PKCS12_PASSWORD.toCharArray(), certs);
		ByteArrayOutputStream byteArrayOutputStream =  new ByteArrayOutputStream();
		alleKeystore.store(byteArrayOutputStream, PKCS12_PASSWORD.toCharArray());

		deleteCredential(packName);
		mKeyStore.put(packName+"/"+CREDENTIAL, byteArrayOutputStream.toByteArray()); 
		return cr;

	}
	//导入Base64编码的证书，替换证书库中与之匹配的私钥条目
	public void importCert(String base64string) throws Exception
	{


		ByteArrayInputStream is = new ByteArrayInputStream(Base64.decode(base64string.getBytes()));  
		CertificateFactory cf = CertificateFactory.getInstance("X509");   
		X509Certificate cert = (X509Certificate)cf.generateCertificate(is);    

		// Alias example: CN "demo" and serial 255 give "ff" in hex and the alias "demo_ff".
		String certSerial=cert.getSerialNumber().toString(16);
		String userAlias=getPartFromDN(getSubjectDN(cert),"CN")+"_"+certSerial;
		System.out.println(" importP7b(String) : userAlias="+userAlias);

		KeyStore userKeystore = KeyStore.getInstance(PKCS12);
		
		
		byte[] bytes = mKeyStore.get(packName+"/"+CREDENTIAL);
		if(bytes==null){
			throw new Exception("证书安装失败，未找到pks证书文件");
		}else{
		    userKeystore.load(new ByteArrayInputStream(bytes),PKCS12_PASSWORD.toCharArray());   

			// An existing entry for the same CN and serial is refused rather than overwritten.
			if ( userKeystore.containsAlias(userAlias) ) {
				throw new Exception("证书已存在，请删除后重新申请");
			}
		}
	
		PrivateKey  egoikey=null;


		// Each key entry is tested by signing "0987654321" and verifying with the imported
		// certificate; the first key that matches is kept in keyAlias and egoikey.
		boolean flag = false;
		String keyAlias = "";
		Enumeration<String>  es = userKeystore.aliases();
		while (es.hasMoreElements()) {
			Object oAlias = es.nextElement();
			if(!(oAlias instanceof String)) {
				flag=false;
			}else{
				String sAlias = (String) oAlias;
				if(userKeystore.isKeyEntry(sAlias)){				
						keyAlias= sAlias;
						egoikey=(PrivateKey)userKeystore.getKey(keyAlias,PKCS12_PASSWORD.toCharArray());
						if(isCertMatchPrivkey("0987654321",egoikey,cert)){
							flag = true;
							break;
							}
				}
			}
		}
		if(flag){
			// The matched entry, e.g. the random alias mkReq made, is removed and its key re-filed
			// under userAlias with the issued certificate in place of the placeholder.
			userKeystore.deleteEntry(keyAlias);


		userKeystore.setCertificateEntry(userAlias, cert);
		X509Certificate[] certs = {cert};
		userKeystore.setKeyEntry(userAlias, egoikey, PKCS12_PASSWORD.toCharArray(), certs);
		}
		else{
			throw new Exception("\u8bc1\u4e66\u7533\u8bf7\u5931\u8d25\uff0c\u672a\u627e\u5230\u5339\u914d\u7684\u79c1\u9205");
		}

		ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
		userKeystore.store(byteArrayOutputStream, PKCS12_PASSWORD.toCharArray());
		deleteCredential(packName);
		mKeyStore.put(packName+"/"+CREDENTIAL, byteArrayOutputStream.toByteArray()); 


	}
	//导入p7b证书
	public void importP7b(String p7b) throws Exception {
		CertificateFactory cf = CertificateFactory.getInstance("X.509");
		ByteArrayInputStream bais = new ByteArrayInputStream(Base64.decode(p7b.getBytes()));



		// Parses a PKCS#7 certificate bundle; only the first certificate of the path is re-encoded
		// and passed to importCert, and an empty path throws on get(0).
		CertPath cp = cf.generateCertPath(bais,"PKCS7"); 

		List<? extends Certificate> certs = cp.getCertificates();
		for(Certificate cert:certs){
			System.out.println("Cert:\n===================\n"+cert.toString()+"\n");
		} 
		importCert( new String(Base64.encode(certs.get(0).getEncoded() )));
	}


	//产生临时证书，用给定私钥签名，用于在证书库中保存私钥
	//返回：临时证书
	public X509Certificate genCert(PrivateKey pvk) throws NoSuchAlgorithmException,
	NoSuchProviderException, CertificateParsingException,
	InvalidKeyException, SecurityException, SignatureException
	{
		// notBefore and notAfter are both set to the same moment, so the placeholder's validity
		// ends when it starts.
		Date before = new Date();
		Date after = new Date();
		// A random 128-bit probable prime, certainty 20, serves as the serial number.
		BigInteger sn = new BigInteger(128, 20, new Random()); //随机数
		Security.addProvider(new org.bouncycastle.jce.provider.BouncyCastleProvider());

		// The certificate's public key comes from a fresh 1024-bit pair unrelated to pvk, so
		// isCertMatchPrivkey returns false for pvk and this certificate.
		KeyPairGenerator kpg = KeyPairGenerator.getInstance("RSA","BC");
		kpg.initialize(1024);
		KeyPair kp = kpg.generateKeyPair();


		org.bouncycastle.x509.X509V3CertificateGenerator v3CertGen = new org.bouncycastle.x509.X509V3CertificateGenerator();
		X500Principal dnName =  new X500Principal("CN=Test V3 Certificate");


		v3CertGen.setSerialNumber(sn);
		// issuer DN
		v3CertGen.setIssuerDN(new X500Principal("CN=TEMP CA"));
		v3CertGen.setNotBefore(before); //起始时间
		v3CertGen.setNotAfter(after);  //终止时间
		v3CertGen.setSubjectDN(dnName);
		v3CertGen.setPublicKey(kp.getPublic());
		v3CertGen.setSignatureAlgorithm("SHA1withRSA");

		return v3CertGen.generateX509Certificate(pvk,"BC");

	}

	/**
	 * Expects Base64 of a PKCS#8 RSA private key, the form getKeyAsString produces for a private
	 * key.
	 */
	public PrivateKey getPrivateKeyFromString(String privKeyString ) throws Exception{

		KeyFactory keyFactory = KeyFactory.getInstance("RSA");
		PKCS8EncodedKeySpec privateKeySpec = new PKCS8EncodedKeySpec(Base64.decode(privKeyString));
		PrivateKey privKey =  keyFactory.generatePrivate(privateKeySpec);

		return privKey;
	}

	/**
	 * Expects Base64 of an X.509 SubjectPublicKeyInfo RSA key, the form getKeyAsString produces
	 * for a public key.
	 */
	public PublicKey getPublicKeyFromString(String pubKeyString) throws Exception {
		KeyFactory keyFactory = KeyFactory.getInstance("RSA");
		X509EncodedKeySpec publicKeySpec = new X509EncodedKeySpec(Base64.decode(pubKeyString));
		PublicKey pubKey = keyFactory.generatePublic(publicKeySpec);

		return pubKey;
	} 

	public String getKeyAsString(Key key) { 
		byte[] bytes = key.getEncoded();  
		String ret =  new String(Base64.encode(bytes));

		return ret;

	}



	public String getPackName() {
		return packName;
	}

	public void setPackName(String packName) {
		this.packName = packName;
	}



	//检查证书库中是否有此别名的私钥
	public boolean checkPKSContainsAlias(String alias) throws IOException, KeyStoreException, NoSuchAlgorithmException, CertificateException{
		// Only a key entry counts; a certificate-only alias or a missing store gives false.
		boolean ret = false;
		KeyStore userKeystore = KeyStore.getInstance(PKCS12);
		byte[] bytes = mKeyStore.get(packName+"/"+CREDENTIAL);
		if(bytes==null){
			ret=false;
		}else{
			userKeystore.load(new ByteArrayInputStream(bytes),PKCS12_PASSWORD.toCharArray());   
			ret=userKeystore.isKeyEntry(alias);
		}
		return ret;


	}
	//根据别名删除证书
	public boolean delCertByDN(String sn) throws Exception{
		// The argument is used directly as the alias, e.g. "demo_ff" from importCert; a missing
		// store or alias throws, so a true result means the entry was removed and the store
		// rewritten.
		KeyStore userKeystore = KeyStore.getInstance(PKCS12);
		byte[] bytes = mKeyStore.get(packName+"/"+CREDENTIAL);
		if(bytes==null){
			throw new Exception("没有找到证书存储文件");
		}else{
			userKeystore.load(new ByteArrayInputStream(bytes),PKCS12_PASSWORD.toCharArray());
			String alias = sn;
			if(userKeystore.containsAlias(alias)){
				userKeystore.deleteEntry(alias);
				ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
				userKeystore.store(byteArrayOutputStream, PKCS12_PASSWORD.toCharArray());
				deleteCredential(packName);
				mKeyStore.put(packName+"/"+CREDENTIAL, byteArrayOutputStream.toByteArray()); 
			}else{
				throw new Exception("没有找到对应别名的证书");
			}

		}
		return true;
	}

	//验证证书与私钥是否对应

	public  boolean  isCertMatchPrivkey(String original,PrivateKey privateKey , X509Certificate cert )
			throws NoSuchAlgorithmException, InvalidKeyException, SignatureException{

		// Signs original with the private key and then reuses the same Signature object;
		// initVerify resets it to check that signature with the certificate's public key.
		Signature rsa=Signature.getInstance("SHA1WithRSA");
		rsa.initSign(privateKey);
		rsa.update(original.getBytes());
		byte[] signature = rsa.sign();
		//取出公钥


		rsa.initVerify(cert);
		rsa.update(original.getBytes());
		return rsa.verify(signature);
	}


	/**
	 * Reads Base64 PKCS#7 bytes stored under packName + "/test" and prints each certificate; any
	 * error, including no stored bytes, is caught and printed.
	 */
	public void readP7b(){
		try {
			CertPath certPath = null;
			byte[] p7b = mKeyStore.get(packName+"/test");
			byte[] bytes = Base64.decode(p7b);
			CertificateFactory cf = CertificateFactory.getInstance("X.509");
			ByteArrayInputStream bais = new ByteArrayInputStream(bytes);
			certPath = cf.generateCertPath(bais,"PKCS7");
			List<? extends Certificate> certs = certPath.getCertificates();
			for(Certificate cert:certs){
				System.out.println("Cert:\n===================\n"+cert.toString()+"\n");
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	/**
	 * Checks the request's signature against the public key it contains, e.g. the Base64 of a
	 * request from mkReq.
	 */
	public boolean  verifyP10(String csr) throws InvalidKeyException, NoSuchAlgorithmException, NoSuchProviderException, SignatureException{
		byte[] bytes = Base64.decode(csr);

		org.bouncycastle.jce.PKCS10CertificationRequest pkcs10 = new org.bouncycastle.jce.PKCS10CertificationRequest(bytes);
		return pkcs10.verify();
	}


	/**
	 * Prints, for each alias in the stored key store, whether it is a key entry and whether it is
	 * a certificate entry; with no stored bytes it only logs that.
	 */
	public void reabPks() throws NoSuchAlgorithmException, CertificateException, IOException, KeyStoreException {
		KeyStore userKeystore = KeyStore.getInstance(PKCS12);
		byte[] bytes = mKeyStore.get(packName+"/"+CREDENTIAL);
		if(bytes==null){
			System.out.println("reabPks bytes == null");
		}else{
		
			userKeystore.load(new ByteArrayInputStream(bytes),PKCS12_PASSWORD.toCharArray());   
		
			Enumeration<String>  es = userKeystore.aliases();
			while (es.hasMoreElements()) {
				Object oAlias = es.nextElement();
			
					String sAlias = (String) oAlias;
						System.out.println(sAlias+" userKeystore.isKeyEntry "+userKeystore.isKeyEntry(sAlias));
						System.out.println(sAlias+" userKeystore.isCertificateEntry "+userKeystore.isCertificateEntry(sAlias));
					if(userKeystore.isCertificateEntry(sAlias)){				
						System.out.println("reabPks alias : "+sAlias);
					}
			
			}


		}

	}
}
