/*
 * Holds compile-time constants for the backend: the web and image base URLs, a bike server host,
 * port and custom id, and a payment callback URL built by appending a path to BASE_URL.
 */
package com.welsatro.ccbike.model.rest;

public class ServerConfig {
    public static final String BASE_URL = "https://www.bikeservice.example/";
    public static final String IMAGE_URL = "https://www.bikeservice.example/";

    public static final String BIKE_SERVER_IP = "203.0.113.90";
    public static final int BIKE_SERVER_PORT = 17991;
    public static final String BIKE_CUSTOM_ID = "7601";

    public static final String ALIPAY_CALL_BACK_URL = BASE_URL + "payment/alipay/notify_url.php";
}
