/*
 * Groups the API failure types under one checked base class so callers can catch them together and
 * branch on the subclass. Api carries a numeric status and optional details; Network wraps the I/O
 * failure behind it. Forbidden, NotNpm and Unauthorized each take a message and an optional cause.
 * fromIo turns a low-level I/O error into a Network error worded around the host, and
 * AUTH_MESSAGES lists the server messages that mark a token as rejected.
 */
package io.github.galtetor.npmmobile.core;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.List;

import javax.net.ssl.SSLException;

import kotlin.collections.CollectionsKt;

public abstract class NpmException extends Exception {
    /** Error messages the API returns for a rejected or invalid token. */
    public static final List<String> AUTH_MESSAGES;

    public static final class Api extends NpmException {
        public final int status;
        public final String details;

        public Api(int status, String message) {
            this(status, message, null);
        }

        /**
         * Api never records a cause; only the status, message and optional details are kept.
         */
        public Api(int status, String message, String details) {
            super(message, null);
            this.status = status;
            this.details = details;
        }
    }


    public static final class Forbidden extends NpmException {
        public Forbidden(String message) {
            this(message, null);
        }

        public Forbidden(String message, Throwable cause) {
            super(message, cause);
        }
    }


    public static final class Network extends NpmException {
        public Network(String message, Throwable cause) {
            super(message, cause);
        }
    }


    public static final class NotNpm extends NpmException {
        public NotNpm(String message) {
            this(message, null);
        }

        public NotNpm(String message, Throwable cause) {
            super(message, cause);
        }
    }


    public static final class Unauthorized extends NpmException {
        public Unauthorized(String message) {
            this(message, null);
        }

        public Unauthorized(String message, Throwable cause) {
            super(message, cause);
        }
    }


    /** A failed connection or read, worded for the host that could not be reached. */
    public static NpmException fromIo(IOException e, String host) {
        if (e instanceof UnknownHostException) {
            return new Network("Can't find " + host + ". Check the address.", e);
        }
        if (e instanceof SocketTimeoutException) {
            return new Network(host + " didn't answer in time.", e);
        }
        if (e instanceof SSLException) {
            // For TLS failures the underlying exception's message is added to the text, because
            // the handshake error is the only detail that explains the failure.
            return new Network("The secure connection to " + host + " failed: " + e.getMessage(), e);
        }
        // Any other IOException ends up here with its own message added after the host.
        return new Network("Can't reach " + host + ": " + e.getMessage(), e);
    }

    public NpmException(String message, Throwable cause) {
        super(message, cause);
    }

    static {
        // Built once when the class loads, as a fixed list of seven messages.
        AUTH_MESSAGES = CollectionsKt.listOf("Token has expired", "Empty token", "Invalid token scope for User",
                "User cannot be loaded for Token", "User Token supplied without a User ID", "invalid signature",
                "jwt malformed");
    }
}
