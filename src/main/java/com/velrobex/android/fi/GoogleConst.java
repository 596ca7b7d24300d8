/*
 * Collects constants for the expansion-file downloader and related setup. These are event codes,
 * app identifiers, the public key and salt that AxonGoogleDownloadService returns, and step codes
 * in the nested Type class.
 */
package com.velrobex.android.fi;

public class GoogleConst {

	/**
	 * Event codes are 1 while processing, 2 when finished and -1 for an error, so a negative value
	 * marks failure.
	 */
	public static final int EVENT_PROCESSING = 1;
	public static final int EVENT_FINISH = 2;

	public static final int EVENT_ERROR = -1;

	public static final String APP_ID = "YOUR_APP_ID";
	public static final String FB_ID = "YOUR_FACEBOOK_APP_ID";
	public static final String CCH_ID = "XMT";
	public static final String APP_KEY = "YOUR_APP_KEY";

	/**
	 * Returned by AxonGoogleDownloadService.getPublicKey as the key string the downloader library
	 * uses.
	 */
	public static final String PUBLIC_KEY = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAgChzHQJPNwNDvY0eVHyShXdoFKB8UYueXBVRW7ehMrWAvDelUBsBRf9FbTaoGATnS/avNZqymIvxdDRu+Ixl1xGb6gFa5R3spbtNvfBaHFK7AHKT3eZoVgOdNLPpoNhTknJDDQB/wrYN45H0hrNudoorkUnGLNuivpBk/y+euCkf3b3XqG9p2ELhA1D13t4lcI5P4yUNzvbIJfUY1bd5yGf9EItSfZOJEFL3Uhxvbvu3gT+LKFzUe9GLdJcZWamBpeOGT+NZO62xjNTci2g3CjRaYEr3phhiEzrUDXd/J38z0I6/ehBqFlDkwgc48JhI3Z3PHjwoyWAqJQvmvTiOlwIDAQAB+8bdZH8lZaQPdJaNKyPOqeg2gPsNVAFMSxM1ec1Ipqu5N8pEPW0HCBq4yWcprQwOuwsPQyqjNq9UVJUETRsPojQQY3NbGJAp7B1DzRldxpLtEWoyKE801ZAw0xW71g1rdUiMBmO2GWmnOwIwwMn5NoAyaI61pW6IIbkOF0BFIpPpYXMyxy/aaV7qDutIrI1ze8Rdg5UZCDwKG3ZS7E73W9T95MxEjrIKQWXK/wX7CjFhLo1bLxyaek5RIW0TqIAINn2zyTqQIDAQAB";

	// placeholder salt; replace with the app's own values
	public static final byte[] SALT = new byte[]{
			1, 2, 3, 4, 5,
			6, 7, 8, 9, 10,
			11, 12, 13, 14, 15,
			16, 17, 18, 19, 20};

	/**
	 * Step codes numbered 1 to 4. They share values 1 and 2 with the event codes, so a bare int
	 * does not show which set it comes from.
	 */
	public static class Type {
		public static final int TYPE_DOWNLOAD = 1;
		public static final int TYPE_VERIFY = 2;
		public static final int TYPE_EXTRACT = 3;
		public static final int TYPE_CHECKLICENSE = 4;
	}
}
