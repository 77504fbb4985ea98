/*
 * Holds one shared OkHttp client that trusts only the certificate in R.raw.my_cert, and sends GET,
 * POST and DELETE requests carrying app, token and user headers. The client, app name and version
 * live in static fields of this class, so the header values come from whichever getInstance call
 * ran last. Status 550 reaches callers as the string "auth_token_refresh_required". Otherwise the
 * three methods signal failure differently: null, an IOException, or the error body.
 */
package com.telrerio.naviahelp;

import java.io.IOException;
import java.io.InputStream;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class OkhttpOldClientManager {
    /**
     * Created lazily by getClient and never rebuilt once set.
     */
    public static OkHttpClient okHttpClient;
    public static OkhttpOldClientManager okhttpClientManager;
    /**
     * Reassigned on every getInstance call, even when the singleton already exists.
     */
    private static String APP_NAME;
    private static String VERSION_CODE;

    /**
     * Call before issuing requests; a later call with different arguments changes the headers of
     * every subsequent request made through the instance.
     */
    public static OkhttpOldClientManager getInstance(String APP_NAME, String VERSION_CODE) {
        OkhttpOldClientManager.APP_NAME = APP_NAME;
        OkhttpOldClientManager.VERSION_CODE = VERSION_CODE;
        if (okhttpClientManager == null) {
            okhttpClientManager = new OkhttpOldClientManager();
        }
        return okhttpClientManager;
    }

    public static OkHttpClient getClient() {
        if (okHttpClient == null) {
            // Fallback client with the platform's default trust; it stays in place if the
            // certificate setup throws.
            okHttpClient = new OkHttpClient.Builder().
                    connectTimeout(20, TimeUnit.SECONDS).
                    readTimeout(20, TimeUnit.SECONDS).
                    writeTimeout(50, TimeUnit.SECONDS).
                    build();
            try {
                CertificateFactory cf = CertificateFactory.getInstance("X.509");

                // Reads the bundled certificate through MyApplication.context, which must already
                // be initialized.
                InputStream caInput = MyApplication.context.getResources().openRawResource(R.raw.my_cert);
                Certificate ca = cf.generateCertificate(caInput);
                caInput.close();

                // Creating a KeyStore containing our trusted CA
                KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
                // Initializes an empty keystore so the certificate entry can be added.
                keyStore.load(null, null);
                keyStore.setCertificateEntry("ca", ca);

                // Creating a TrustManager that trusts the CA in our KeyStore.
                String tmfAlgorithm = TrustManagerFactory.getDefaultAlgorithm();
                TrustManagerFactory tmf = TrustManagerFactory.getInstance(tmfAlgorithm);
                tmf.init(keyStore);

                // Creating an SSLSocketFactory that uses our TrustManager
                SSLContext sslContext = SSLContext.getInstance("TLS");
                // Null key managers mean no client certificate is offered; a null SecureRandom
                // selects the default source.
                sslContext.init(null, tmf.getTrustManagers(), null);

                // Rebuild the client with a SocketFactory from our SSLContext
                okHttpClient = new OkHttpClient.Builder().
                        sslSocketFactory(sslContext.getSocketFactory()).
                        connectTimeout(20, TimeUnit.SECONDS).
                        readTimeout(20, TimeUnit.SECONDS).
                        writeTimeout(50, TimeUnit.SECONDS).
                        build();
            } catch (KeyStoreException | CertificateException | NoSuchAlgorithmException | IOException | KeyManagementException e) {
                // After this the fallback client is cached and returned on every later call, so
                // the certificate setup is not attempted again.
                e.printStackTrace();
            }

        }

        return okHttpClient;
    }

    /**
     * Returns the body, the refresh sentinel for status 550, or null on any exception thrown while
     * building, sending or reading.
     */
    public String getRequest(String url) throws IOException {

        // Defaults to an empty string when no token is stored.
        String token = MyPrefs.getString(MyApplication.getContext(), "auth_token", "");

        Request request = new Request.Builder().get().url(url)
                .addHeader("x-appname", APP_NAME)
                .addHeader("x-apptype", "android")
                .addHeader("x-appversion", VERSION_CODE)
                .addHeader("Authentication-Token", token)
                .addHeader("x-debug", String.valueOf(Constants.DEBUG_STATUS))
                .addHeader("x-username", MyPrefs.getString(MyApplication.getContext(), "phone_id", ""))
                .addHeader("x-usertype", "PATIENT")
                .build();

        // try-with-resources closes the response on both the sentinel and the body path, and
        // before the catch block runs.
        try (Response response = getClient().newCall(request).execute()) {
            // For statuses other than 550 the body is returned whatever the status, for example
            // the text of a 404 page.
            return response.code() == 550 ? "auth_token_refresh_required" : response.body().string();

        } catch (Exception e) {
            e.getMessage();
            return null;
        }
    }

    /**
     * Throws IOException for transport failures and for any non-2xx status except 550, which
     * yields the sentinel instead.
     */
    public String postRequest(String url, String json) throws IOException {

        MediaType JSON = MediaType.parse("application/json; charset=utf-8");
        // The body string is sent unchanged as UTF-8 JSON.
        RequestBody body = RequestBody.create(JSON, json);

        MyPrefs.getString(MyApplication.getContext(), "auth_token", "");

        Request request = new Request.Builder()
                .post(body)
                .url(url)
                .addHeader("x-appname", APP_NAME)
                .addHeader("x-apptype", "android")
                .addHeader("x-appversion", VERSION_CODE)
                .addHeader("Authentication-Token", MyPrefs.getString(MyApplication.getContext(), "auth_token", ""))
                .addHeader("x-debug", String.valueOf(Constants.DEBUG_STATUS))
                .addHeader("x-username", MyPrefs.getString(MyApplication.getContext(), "phone_id", ""))
                .addHeader("x-usertype", "PATIENT")
                .build();
        Response response = getClient().newCall(request).execute();
        if (response.code() == 550) {
            response.close();
            return "auth_token_refresh_required";
        } else if (!response.isSuccessful()) {
            response.close();
            // Closed before throwing because nothing reads the body on this path.
            throw new IOException();
        } else {
            return response.body().string();
        }
    }

    /**
     * DELETE with a JSON body and x-usertype DOCTOR; transport failures propagate, and any status
     * but 550 returns the body text.
     */
    public String deleteRequest(String api, String data) throws IOException {

        // Both header values are fetched once into locals and default to empty strings.
        String token = MyPrefs.getString(MyApplication.getContext(), "auth_token", "");
        String userName = MyPrefs.getString(MyApplication.getContext(), "phone_id", "");
        MediaType JSON = MediaType.parse("application/json; charset=utf-8");
        RequestBody body = RequestBody.create(JSON, data);
        Request request = new Request.Builder()
                .url(api)
                .addHeader("x-appname", APP_NAME)
                .addHeader("x-apptype", "android")
                .addHeader("x-appversion", VERSION_CODE)
                .addHeader("x-username", userName)
                .addHeader("Authentication-Token", token)
                .addHeader("x-debug", String.valueOf(Constants.DEBUG_STATUS))
                .addHeader("x-usertype", "DOCTOR")
                .delete(body)
                .build();
        Response response = getClient().newCall(request).execute();
        if (response.code() == 550) {
            response.close();
            return "auth_token_refresh_required";
        } else {
            // string() consumes and closes the body, releasing the connection.
            return response.body().string();
        }
    }
}
