/*
 * Exercises Credentials end to end: it makes a key pair and PKCS#10 request, has issue() certify
 * the request's key with a throwaway CA and return Base64 PKCS#7, imports that, and checks signing
 * and verifying with the loaded credential. A second test checks that a certificate for a key the
 * store does not hold is refused. setUp deletes the credential stored under the package name
 * before each test.
 */
package cn.com.torvarel.infosignwrapper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.Date;

import javax.security.auth.x500.X500Principal;


import org.bouncycastle.jce.PKCS10CertificationRequest;
import org.bouncycastle.util.encoders.Base64;
import org.bouncycastle.x509.X509V3CertificateGenerator;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The key pair and PKCS#10 request, the import of the issued PKCS#7 and the signature round trip. */
@RunWith(RobolectricTestRunner.class)
public class CredentialsTest {
    private Credentials credentials;

    @Before
    public void setUp() {
        credentials = Credentials.getInstance();
        credentials.setPackName("com.QL.QLRYHAndroid");
        credentials.deleteCredential("com.QL.QLRYHAndroid");
    }

    /** A CA's answer to the request: the certificate for its key, as Base64 PKCS#7. */
    private static String issue(PKCS10CertificationRequest csr, String cn, BigInteger serial) throws Exception {
        // A new 1024-bit RSA CA key is made for each call and then dropped; the certificate
        // carries the request's public key, the subject CN and the serial.
        KeyPairGenerator kpg = KeyPairGenerator.getInstance("RSA");
        kpg.initialize(1024);
        KeyPair ca = kpg.generateKeyPair();
        X509V3CertificateGenerator gen = new X509V3CertificateGenerator();
        gen.setSerialNumber(serial);
        gen.setIssuerDN(new X500Principal("CN=Test CA"));
        gen.setSubjectDN(new X500Principal("CN=" + cn));
        // Valid from one minute ago to one day ahead (86400000 ms), so small clock differences
        // cannot make it not yet valid.
        gen.setNotBefore(new Date(System.currentTimeMillis() - 60000));
        gen.setNotAfter(new Date(System.currentTimeMillis() + 86400000L));
        gen.setPublicKey(csr.getPublicKey());
        gen.setSignatureAlgorithm("SHA1withRSA");
        X509Certificate cert = gen.generate(ca.getPrivate());
        // The single certificate is wrapped in a CertPath, encoded as PKCS7 and then Base64, the
        // form importP7b takes.
        byte[] p7 = CertificateFactory.getInstance("X.509").generateCertPath(Arrays.asList(cert)).getEncoded("PKCS7");
        return new String(Base64.encode(p7));
    }

    @Test
    public void requestImportAndSignRoundTrip() throws Exception {
        PKCS10CertificationRequest csr = credentials.mkReq("RSA", 1024);
        String p10 = credentials.Base64Encode(csr.getEncoded());
        assertTrue(credentials.verifyP10(p10));
        // 1.2.840.113549.1.1.5 is the OID of sha1WithRSAEncryption, so the request must be signed
        // with SHA-1 and RSA.
        assertEquals("1.2.840.113549.1.1.5", new PKCS10CertificationRequest(Base64.decode(p10)).getSignatureAlgorithm().getObjectId().getId());

        // Serial 0x1a2b3c with CN user42 must give alias user42_1a2b3c: common name, underscore,
        // serial in lowercase hex.
        BigInteger serial = new BigInteger("1a2b3c", 16);
        credentials.importP7b(issue(csr, "user42", serial));
        assertTrue(credentials.checkPKSContainsAlias("user42_1a2b3c"));
        // The same name with another serial is absent, so the alias depends on the serial.
        assertFalse(credentials.checkPKSContainsAlias("user42_ffff"));

        credentials.loadCredential("user42_1a2b3c");
        String data = credentials.Base64Encode("agreement".getBytes("UTF-8"));
        // The data is signed in its Base64 form; the signature must verify with the loaded
        // certificate and fail for other data.
        String signature = credentials.sign(data);
        assertTrue(credentials.verify(credentials.getUserCertificate(), data, signature));
        assertFalse(credentials.verify(credentials.getUserCertificate(), credentials.Base64Encode("other".getBytes("UTF-8")), signature));
    }

    @Test
    public void certificateForAnotherKeyIsRefused() throws Exception {
        credentials.mkReq("RSA", 1024);
        // A separate Credentials instance makes its own request, whose key differs from the one
        // credentials just made.
        PKCS10CertificationRequest other = new Credentials().mkReq("RSA", 1024);
        try {
            credentials.importP7b(issue(other, "user42", BigInteger.TEN));
            fail("a certificate whose key is not in the store must not be imported");
        } catch (Exception expected) {
        }
        // BigInteger.TEN is 0xa, so the refused certificate would have had alias user42_a.
        assertFalse(credentials.checkPKSContainsAlias("user42_a"));
    }
}
