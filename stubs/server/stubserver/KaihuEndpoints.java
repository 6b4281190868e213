package stubserver;

import java.math.BigInteger;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.security.auth.x500.X500Principal;

import org.bouncycastle.jce.PKCS10CertificationRequest;
import org.bouncycastle.x509.X509V3CertificateGenerator;

import static stubserver.StubServer.*;

/**
 * Stand-in endpoints of online account opening: a small certificate authority (cacert/*: issues
 * the certificate for the app's PKCS#10 request as PKCS#7 with Bouncy Castle, and verifies the
 * signatures made with it), the bank agreements, the ID photo upload, the branch and agent lists
 * (service.example), the branches near a point and the appointment (quote.example), and plain
 * opening pages. Data: stubs/data/branches.tsv, agents.tsv, agreements.properties; filled at run
 * time: certs.tsv, uploads.tsv, appointments.tsv.
 */
class KaihuEndpoints {
    private static KeyPair caKey;
    private static X509Certificate caCert;
    private static final Map<String, byte[]> pictures = new LinkedHashMap<>();

    static void register() {
        route("reg.broker.example", "/cacert/ajaxhandler.ashx", KaihuEndpoints::ca);
        route("reg.broker.example", "/cacert/CheckSign.aspx", KaihuEndpoints::checkSign);
        route("reg.broker.example", "/open/ajaxhandler.ashx", KaihuEndpoints::agreement);
        route("reg.broker.example", "/red5/2014/ajaxhandler.ashx", KaihuEndpoints::upload);
        route("reg.broker.example", "/red5/2014/pic.ashx", req -> pictures.containsKey(req.param("id", ""))
                ? bytes(pictures.get(req.param("id")), "image/jpeg") : status(404));
        route("service.example", "/open/SyncAjaxHandler.ashx", KaihuEndpoints::branches);
        route("quote.example", "/ryhios/yybgis/SalesDepartGis.ashx", KaihuEndpoints::nearBranches);
        route("quote.example", "/ryhios/AccountApply/AccountApply.ashx", KaihuEndpoints::apply);
        for (String host : new String[] {"reg.broker.example", "signup.example"}) {
            route(host, "/open/android/m_introduce.aspx", KaihuEndpoints::page);
        }
        for (String page : new String[] {"m_introduce", "m_ca_ing", "m_ca_finish", "m_riskassessment_finish"}) {
            route("reg.securities.example", "/open/android/" + page + ".aspx", KaihuEndpoints::page);
        }
    }

    // ---------------------------------------------------------------- certificate authority

    /** method=getcnsn: "CN#SN" of the user's certificate, or "error"; method=getp7: issue one. */
    static Response ca(Request req) throws Exception {
        Map<String, String> user = userByToken(req.param("ryhclienttoken"));
        if (user == null) {
            return json(NOT_LOGIN);
        }
        if ("getcnsn".equals(req.param("method"))) {
            Map<String, String> cert = find("certs", "userId", user.get("userId"));
            return text(cert == null ? "error" : cert.get("cn") + "#" + cert.get("sn"));
        }
        if (!"getp7".equals(req.param("method"))) {
            return status(400);
        }
        PKCS10CertificationRequest csr;
        try {
            csr = new PKCS10CertificationRequest(Base64.getMimeDecoder().decode(req.param("p10", "")));
            if (!csr.verify()) {
                throw new IllegalArgumentException("bad signature");
            }
        } catch (Exception e) {
            return json(obj("status", "1", "p7", "", "errorinfo", "证书请求无效"));
        }
        X509V3CertificateGenerator gen = new X509V3CertificateGenerator();
        BigInteger serial = new BigInteger(64, new SecureRandom()).setBit(62);
        String cn = user.get("username");
        gen.setSerialNumber(serial);
        gen.setIssuerDN(caCert().getSubjectX500Principal());
        gen.setSubjectDN(new X500Principal("CN=" + cn));
        gen.setNotBefore(new Date(System.currentTimeMillis() - 3600000L));
        gen.setNotAfter(new Date(System.currentTimeMillis() + 365L * 86400000L));
        gen.setPublicKey(csr.getPublicKey());
        gen.setSignatureAlgorithm("SHA1withRSA");
        X509Certificate cert = gen.generate(caKey.getPrivate());
        table("certs").remove(find("certs", "userId", user.get("userId")));
        Map<String, String> row = new LinkedHashMap<>();
        row.put("userId", user.get("userId"));
        row.put("cn", cn);
        row.put("sn", serial.toString(16));
        row.put("cert", Base64.getEncoder().encodeToString(cert.getEncoded()));
        table("certs").add(row);
        List<X509Certificate> path = new ArrayList<>();
        path.add(cert);
        path.add(caCert());
        byte[] p7 = CertificateFactory.getInstance("X.509").generateCertPath(path).getEncoded("PKCS7");
        return json(obj("status", "0", "p7", Base64.getEncoder().encodeToString(p7), "errorinfo", ""));
    }

    /** The CA's own key and self-signed certificate, made on first use. */
    private static synchronized X509Certificate caCert() throws Exception {
        if (caCert == null) {
            KeyPairGenerator kpg = KeyPairGenerator.getInstance("RSA");
            kpg.initialize(2048);
            caKey = kpg.generateKeyPair();
            X509V3CertificateGenerator gen = new X509V3CertificateGenerator();
            X500Principal name = new X500Principal("CN=Stub Account CA");
            gen.setSerialNumber(BigInteger.ONE);
            gen.setIssuerDN(name);
            gen.setSubjectDN(name);
            gen.setNotBefore(new Date(System.currentTimeMillis() - 3600000L));
            gen.setNotAfter(new Date(System.currentTimeMillis() + 3650L * 86400000L));
            gen.setPublicKey(caKey.getPublic());
            gen.setSignatureAlgorithm("SHA256withRSA");
            caCert = gen.generate(caKey.getPrivate());
        }
        return caCert;
    }

    /**
     * plainData and ciphert come URL-encoded by the app before the form encoding: the SHA1withRSA
     * signature over plainData must verify with the user's certificate.
     */
    static Response checkSign(Request req) throws Exception {
        Map<String, String> user = userByToken(req.param("ryhclienttoken"));
        if (user == null) {
            return json(NOT_LOGIN);
        }
        Map<String, String> row = find("certs", "userId", user.get("userId"));
        if (row == null) {
            return json(obj("status", "nocert"));
        }
        String plain = URLDecoder.decode(req.param("plainData", ""), "UTF-8");
        boolean ok;
        try {
            X509Certificate cert = (X509Certificate) CertificateFactory.getInstance("X.509")
                    .generateCertificate(new ByteArrayInputStream(Base64.getDecoder().decode(row.get("cert"))));
            Signature s = Signature.getInstance("SHA1withRSA");
            s.initVerify(cert);
            s.update(plain.getBytes(StandardCharsets.UTF_8));
            ok = s.verify(Base64.getMimeDecoder().decode(URLDecoder.decode(req.param("ciphert", ""), "UTF-8")));
        } catch (Exception e) {
            ok = false;
        }
        return json(obj("status", ok ? "success" : "fail"));
    }

    // ---------------------------------------------------------------- opening pages' requests

    /** method=getagreement&bankid=: the bank's agreement text (empty for an unknown bank). */
    static Response agreement(Request req) {
        if (userByToken(req.param("ryhclienttoken")) == null) {
            return json(NOT_LOGIN);
        }
        return text(props("agreements").getProperty(req.param("bankid", ""), ""));
    }

    /** method=uppic: keeps the picture of filetype (pic_1 front, pic_2 back, pic_3 face) and answers its URL. */
    static Response upload(Request req) {
        Map<String, String> user = userByToken(req.param("token"));
        byte[] pic = req.files.get("filedata");
        if (user == null || !"uppic".equals(req.param("method")) || pic == null || pic.length == 0) {
            return json(obj("status", "fail"));
        }
        String id = String.valueOf(table("uploads").size() + 1);
        Map<String, String> row = new LinkedHashMap<>();
        row.put("id", id);
        row.put("userId", user.get("userId"));
        row.put("filetype", req.param("filetype", ""));
        row.put("size", String.valueOf(pic.length));
        table("uploads").add(row);
        pictures.put(id, pic);
        return json(obj("picurl", "http://reg.broker.example/red5/2014/pic.ashx?id=" + id));
    }

    /** method=BRANCH_ALLLIST: the branches by city, cities grouped by sort key; BRANCH_STAFF&branch=: its agents. */
    static Response branches(Request req) {
        if ("BRANCH_STAFF".equals(req.param("method"))) {
            List<Object> staff = new ArrayList<>();
            for (Map<String, String> a : table("agents")) {
                if (a.get("branch").equals(req.param("branch"))) {
                    staff.add(obj("branchName", a.get("branchName"), "id", a.get("id"), "mobile", a.get("mobile"),
                            "orgID", a.get("orgID"), "name", a.get("name"), "post", a.get("post")));
                }
            }
            return json(staff);
        }
        if (!"BRANCH_ALLLIST".equals(req.param("method"))) {
            return json(obj("status", "fail"));
        }
        Map<String, List<Object>> groups = new LinkedHashMap<>();
        Map<String, Map<String, Object>> cities = new LinkedHashMap<>();
        for (Map<String, String> b : table("branches")) {
            Map<String, Object> city = cities.get(b.get("cityid"));
            if (city == null) {
                city = obj("cityid", b.get("cityid"), "cityname", b.get("cityname"), "sortkey", b.get("sortkey"),
                        "yingyebulist", new ArrayList<Object>());
                cities.put(b.get("cityid"), city);
                groups.computeIfAbsent(b.get("sortkey"), k -> new ArrayList<>()).add(city);
            }
            @SuppressWarnings("unchecked")
            List<Object> list = (List<Object>) city.get("yingyebulist");
            list.add(obj("pinyin", b.get("pinyin"), "id", b.get("id"), "name", b.get("name")));
        }
        return json(obj("status", "success", "list", new ArrayList<>(groups.values())));
    }

    /** The branches within distance (km) of latitude/longitude, nearest first, at most count. */
    static Response nearBranches(Request req) {
        double lat, lon;
        try {
            lat = Double.parseDouble(req.param("latitude"));
            lon = Double.parseDouble(req.param("longitude"));
        } catch (Exception e) {
            return json(obj("count", "0", "list", Collections.emptyList()));
        }
        double distance = Double.parseDouble(req.param("distance", "30"));
        List<Map<String, String>> near = new ArrayList<>();
        for (Map<String, String> b : table("branches")) {
            if (km(lat, lon, Double.parseDouble(b.get("lat")), Double.parseDouble(b.get("long"))) <= distance) {
                near.add(b);
            }
        }
        near.sort((a, b) -> Double.compare(km(lat, lon, Double.parseDouble(a.get("lat")), Double.parseDouble(a.get("long"))),
                km(lat, lon, Double.parseDouble(b.get("lat")), Double.parseDouble(b.get("long")))));
        List<Object> list = new ArrayList<>();
        for (Map<String, String> b : near.subList(0, Math.min(near.size(), Math.max(0, req.intParam("count", 100))))) {
            list.add(obj("add", b.get("add"), "lat", b.get("lat"), "long", b.get("long"), "tel", b.get("tel"),
                    "yybid", b.get("id").substring(0, b.get("id").indexOf('|')), "yybname", b.get("name")));
        }
        return json(obj("count", String.valueOf(list.size()), "list", list));
    }

    private static double km(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1), dLon = Math.toRadians(lon2 - lon1);
        double a = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLon / 2), 2);
        return 6371 * 2 * Math.asin(Math.sqrt(a));
    }

    /** An appointment at a branch: name, phone and branchid are needed. */
    static Response apply(Request req) {
        String name = req.param("name", ""), phone = req.param("phone", ""), branch = req.param("branchid", "");
        if (name.isEmpty() || phone.isEmpty() || branch.isEmpty()) {
            return json(obj("status", "fail"));
        }
        Map<String, String> user = userByToken(req.param("ryhclienttoken"));
        Map<String, String> row = new LinkedHashMap<>();
        row.put("userId", user == null ? "" : user.get("userId"));
        row.put("name", name);
        row.put("phone", phone);
        row.put("branchid", branch);
        table("appointments").add(row);
        return json(obj("status", "success"));
    }

    /** A plain opening page whose links call the app's "android" bridge as the real pages do. */
    static Response page(Request req) {
        String[][] links = {{"getSalesdepartment()", "选择营业部"}, {"getAgent()", "选择客户经理"},
                {"cardFront()", "身份证正面"}, {"cardBack()", "身份证反面"}, {"facePhoto()", "人像照片"},
                {"downloadca()", "安装数字证书"}, {"sendBankCode('0102')", "签署存管协议"}};
        StringBuilder html = new StringBuilder("<html><head><meta charset=\"utf-8\"><script>"
                + "function setBranch(b){document.getElementById('r').innerText='营业部: '+b.name;}"
                + "function setAgent(a){document.getElementById('r').innerText='客户经理: '+a;}"
                + "function signReturn(s){document.getElementById('r').innerText='签名校验: '+s;}"
                + "function cardFrontSuccess(u){document.getElementById('r').innerText='正面: '+u;}"
                + "function cardBackSuccess(u){document.getElementById('r').innerText='反面: '+u;}"
                + "function facePhotoSuccess(u){document.getElementById('r').innerText='人像: '+u;}"
                + "</script></head><body><h3>" + req.path.replaceAll(".*/", "") + "</h3>");
        for (String[] l : links) {
            html.append("<p><a href=\"javascript:android.").append(l[0]).append("\">").append(l[1]).append("</a></p>");
        }
        return text(html.append("<p id=\"r\"></p></body></html>").toString(), "text/html; charset=utf-8");
    }
}
