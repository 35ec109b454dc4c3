/*
 * Stand-in for the app's content server (see StubServer): the TLS key for port 443.
 * Made once per JVM at run time: keytool -genkeypair writes a self-signed RSA key into a temporary
 * PKCS12 key store, its SAN naming every host of server.md §5 (and 127.0.0.1). The certificate is then
 * written as PEM (for curl --cacert) and added to a copy of the JDK's cacerts, saved as a JKS trust store;
 * trust() points javax.net.ssl.trustStore at it and makes it the default SSLContext of this JVM.
 * The JDK's own provider (SunJSSE) is named, as Robolectric may put Conscrypt first in the provider list.
 */
package stubserver;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.security.Provider;
import java.security.Security;
import java.security.cert.Certificate;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.TimeUnit;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

final class Tls {
    static final String PASSWORD = "stubserver";
    static final String[] HOSTS = {
        "api.builder-platform.example", "api.bookingsuite.example", "api.login-host.example", "api.vendor.example",
        "api.appvendor.example", "api.example", "api.service.example", "api.formservice.example",
        "maps.googleapis.com", "maps.google.com", "localhost",
        "cdn.builder-platform.example", "cdn.builder.example", "cdn.imagehost.example", "cdn.example",
        "cdn.rowimages.example", "cdn.rowpics.example", "images.example", "cdn.poi-images.example",
        "cdn.appvendor.example", "cdn.appbuilder.example", "cdn.photohost.example", "cdn.mobile-studio.example",
        "images.demo-host.example", "cdn.mobilestudio.example", "cdn.mobilecms.example", "cdn.studio-host.example",
        "cdn.studio.example", "cdn.mobile-builder.example", "cdn.vendor.example", "cdn.mobilebuilder.example",
        "cdn.mobilekit.example"};

    static File keyStore, trustStore, certPem;
    static SSLContext serverContext, clientContext;

    static synchronized void init() throws Exception {
        if (serverContext != null) return;
        // Robolectric puts Conscrypt first in the provider list; the JDK's TLS classes then fail to initialise
        // (sun.security.ssl.NamedGroup asks the first provider for EC parameters of binary curves, which
        // Conscrypt rejects), for the server and for any client in this JVM. So the providers placed before
        // the JDK's own ("SUN") are set aside while the JDK's TLS classes initialise, then put back.
        Provider[] all = Security.getProviders();
        List<Provider> ahead = new ArrayList<>();
        for (Provider p : all) {
            if (p.getName().equals("SUN")) break;
            ahead.add(p);
        }
        if (ahead.size() == all.length) ahead.clear();
        for (Provider p : ahead) Security.removeProvider(p.getName());
        try {
            make();
            serverContext.createSSLEngine();
            clientContext.createSSLEngine();
        } finally {
            for (int k = 0; k < ahead.size(); k++) Security.insertProviderAt(ahead.get(k), k + 1);
        }
    }

    private static void make() throws Exception {
        File dir = Files.createTempDirectory("stubserver-tls").toFile();
        keyStore = new File(dir, "server.p12");
        trustStore = new File(dir, "truststore.jks");
        certPem = new File(dir, "server.pem");
        StringBuilder san = new StringBuilder("SAN=");
        for (String h : HOSTS) san.append("dns:").append(h).append(',');
        san.append("ip:127.0.0.1");
        String keytool = Paths.get(System.getProperty("java.home"), "bin", "keytool").toString();
        Process p = new ProcessBuilder(keytool, "-genkeypair", "-alias", "stubserver", "-keyalg", "RSA",
                "-keysize", "2048", "-validity", "3650", "-dname", "CN=api.builder-platform.example, O=StubServer",
                "-ext", san.toString(), "-storetype", "PKCS12", "-keystore", keyStore.getPath(),
                "-storepass", PASSWORD, "-keypass", PASSWORD)
                .redirectErrorStream(true).start();
        String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        if (!p.waitFor(60, TimeUnit.SECONDS) || p.exitValue() != 0 || !keyStore.isFile())
            throw new IllegalStateException("keytool -genkeypair failed: " + out);

        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keyStore)) {
            ks.load(in, PASSWORD.toCharArray());
        }
        Certificate cert = ks.getCertificate("stubserver");
        Files.writeString(certPem.toPath(), "-----BEGIN CERTIFICATE-----\n"
                + Base64.getMimeEncoder(64, "\n".getBytes(StandardCharsets.US_ASCII)).encodeToString(cert.getEncoded())
                + "\n-----END CERTIFICATE-----\n");

        KeyStore ts = KeyStore.getInstance("JKS");
        File cacerts = Paths.get(System.getProperty("java.home"), "lib", "security", "cacerts").toFile();
        try (InputStream in = new FileInputStream(cacerts)) {
            ts.load(in, "changeit".toCharArray());
        } catch (Exception e) {
            ts.load(null, null);
        }
        ts.setCertificateEntry("stubserver", cert);
        try (OutputStream o = new FileOutputStream(trustStore)) {
            ts.store(o, PASSWORD.toCharArray());
        }
        for (File f : new File[] {dir, keyStore, trustStore, certPem}) f.deleteOnExit(); // deleted in reverse order

        KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
        kmf.init(ks, PASSWORD.toCharArray());
        serverContext = SSLContext.getInstance("TLS", "SunJSSE");
        serverContext.init(kmf.getKeyManagers(), null, null);

        TrustManagerFactory tmf = TrustManagerFactory.getInstance("PKIX", "SunJSSE");
        tmf.init(ts);
        clientContext = SSLContext.getInstance("TLS", "SunJSSE");
        clientContext.init(null, tmf.getTrustManagers(), null);
    }

    /** Makes this JVM trust the key: the trust store properties, the default SSLContext, HttpsURLConnection. */
    static void trust() {
        System.setProperty("javax.net.ssl.trustStore", trustStore.getAbsolutePath());
        System.setProperty("javax.net.ssl.trustStorePassword", PASSWORD);
        System.setProperty("javax.net.ssl.trustStoreType", "JKS");
        SSLContext.setDefault(clientContext);
        HttpsURLConnection.setDefaultSSLSocketFactory(clientContext.getSocketFactory());
    }
}
