package com.zalmerix.tls.cert.interfaceimpl;

import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Arrays;

/**
 * Builds the candidate chains from a received certificate chain (the peer's certificate first) to
 * the trust anchors, one at a time, the shortest first. Each candidate is a start of the received
 * chain that either ends in an anchor itself or is followed by an anchor whose subject is the
 * issuer of its last certificate.
 */
public class Anchorer
{
    private final X509Certificate[] anchors;
    private final X509Certificate[] chain;

    /** Length of the start of the received chain being anchored. */
    private int length = 1;
    /** Next anchor to try for that start; -1: try whether its last certificate is an anchor. */
    private int anchor = -1;

    /**
     * @param anchors the trusted certificates
     * @param chain the received chain, the peer's certificate first
     */
    public Anchorer(X509Certificate[] anchors, X509Certificate[] chain)
    {
        this.anchors = (anchors == null) ? new X509Certificate[0] : anchors;
        this.chain = (chain == null) ? new X509Certificate[0] : chain;
    }

    /**
     * Returns the next candidate chain: a start of the received chain, ending in a trust anchor.
     *
     * @return the candidate, or null when there are no more
     * @throws CertificateException if a certificate cannot be encoded for comparison
     */
    public X509Certificate[] getNextCandidateChain() throws CertificateException
    {
        for (; length <= chain.length; length++, anchor = -1) {
            X509Certificate last = chain[length - 1];
            if (anchor < 0) {
                anchor = 0;
                if (isAnchor(last)) {
                    X509Certificate[] candidate = new X509Certificate[length];
                    System.arraycopy(chain, 0, candidate, 0, length);
                    return candidate;
                }
            }
            while (anchor < anchors.length) {
                X509Certificate a = anchors[anchor++];
                // an anchor that is the chain's last or next certificate makes no new candidate
                if (a.getSubjectDN().equals(last.getIssuerDN())
                    && !Arrays.equals(a.getEncoded(), last.getEncoded())
                    && !(length < chain.length
                         && Arrays.equals(a.getEncoded(), chain[length].getEncoded()))) {
                    X509Certificate[] candidate = new X509Certificate[length + 1];
                    System.arraycopy(chain, 0, candidate, 0, length);
                    candidate[length] = a;
                    return candidate;
                }
            }
        }
        return null;
    }

    private boolean isAnchor(X509Certificate cert) throws CertificateException
    {
        byte[] encoded = cert.getEncoded();
        for (int i = 0; i < anchors.length; i++) {
            if (Arrays.equals(anchors[i].getEncoded(), encoded)) {
                return true;
            }
        }
        return false;
    }
}
