/*
 * Carries the client's elliptic-curve public keys for an ECMQV key exchange: an optional long-term
 * key and a required ephemeral key. On the sending side, the keys come in through the constructor,
 * and initMessage encodes each with a codec and writes them back to back into the buffer,
 * long-term key first. On the receiving side, the constructor reads one or two length-prefixed
 * blocks and decodes them with a codec built for the handler's ECDH curve. The getters expose the
 * two keys, and dump prints them according to the verbose level.
 */
package com.zalmerix.tls.record.handshake;

import com.zalmerix.tls.interfaceimpl.TLSSystem;
import com.zalmerix.tls.provider.KeyFactory;
import com.zalmerix.tls.provider.codec.KeyCodec;
import com.zalmerix.tls.provider.codec.KeyCodecManager;
import com.zalmerix.tls.record.MessageDumpUtil;
import com.zalmerix.tls.record.Util;

import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.security.InvalidParameterException;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;

public final class MessageClientKeyExchangeECMQV extends HandshakeMessage {
   private PublicKey pubCert      = null;
   private PublicKey pubEph       = null;

   /**
    * Passed to the codec in initMessage to choose the point encoding; compressedSet is true only
    * after the first constructor, and it alone decides whether dump prints this flag.
    */
   private boolean   preferCompressed = false;
   private boolean   compressedSet    = false;
   private boolean   isExplicit       = true;

   /**
    * Sending constructor: pubCert may be null when no long-term key is sent, but initMessage
    * encodes pubEph unconditionally, so pubEph has to be set.
    */
   public MessageClientKeyExchangeECMQV(HandshakeHandler handler, PublicKey pubCert, PublicKey pubEph, boolean preferCompressed) {
      super(handler);
      this.pubCert = pubCert;
      this.pubEph = pubEph;
      this.preferCompressed = preferCompressed;
      this.compressedSet = true;
   }

   public MessageClientKeyExchangeECMQV(HandshakeHandler handler) {
      super(handler);
   }

   public MessageClientKeyExchangeECMQV(HandshakeHandler handler, InputStream in)throws IOException{
      super(handler);
      try {
         byte[] data = null;
         byte[] data2 = null;

         // The curve comes from the handler, so the codec below decodes points for the curve
         // already agreed in this handshake.
         String curve = handler.getECDHcurve();

         KeyFactory kf = (KeyFactory)TLSSystem.getProviderManager().createObject("TLS", "KF", "ECDSA", 0);
         KeyCodec keyCodec = KeyCodecManager.getCodec(null,true,"EC;"+curve,1,"SSL",false);

         try{
            // If even the first block cannot be read, the constructor returns without error and
            // both keys stay null.
            data = Util.readBytesLength8WithLength(in);
            data2 = null;
            // When only one block is present, it is taken as the ephemeral key: it moves into
            // data2 and data is cleared, so no long-term key is decoded.
            try{
               data2 = Util.readBytesLength8WithLength(in);
            }catch(IOException ex){
               //means no long term key, just one data object;
               data2=data;
               data = null;
            }
         }catch(IOException ex){
            // nothing to read, no keys are set
            return;
         }



         if(data!=null){
            pubCert = kf.createPublicKey(keyCodec.decode(data));
         }
         // Decoded last and always from data2, matching initMessage, which writes the ephemeral
         // key second.
         pubEph = kf.createPublicKey(keyCodec.decode(data2));

      }catch (NoSuchAlgorithmException e) {
         // The failure is logged and rethrown as an IOException that carries only the message
         // text, so callers see it as a read error.
         handler.getConnectionImpl().log(3, this, e);
         throw new IOException(e.getMessage());
      }
   }

   public PublicKey getLongTermKey() {
      return pubCert;
   }

   public PublicKey getEphemeralKey() {
      return pubEph;
   }

   public void initMessage(){
      try {
         byte[] data1 = null;
         byte[] data2 = null;
         // Sum of the encoded lengths, so initBuffer receives the exact body size, for example 65
         // + 65 = 130 for two uncompressed 256-bit points.
         int expLength=0;

         KeyFactory kf = (KeyFactory)TLSSystem.getProviderManager().createObject("TLS", "KF", "ECMQV", 0);

         KeyCodec keyCodec=null;

         if(pubCert!=null){
            keyCodec = KeyCodecManager.getCodec(null,true,"ECMQV", 0,"SSL",preferCompressed);
            data1 = keyCodec.encode(kf.getKeySpec(pubCert));
            expLength+=data1.length;
         }

         keyCodec = KeyCodecManager.getCodec(null,true,"ECMQV", 0,"SSL",preferCompressed);
         data2 = keyCodec.encode(kf.getKeySpec(pubEph));
         expLength+=data2.length;

         initBuffer(expLength);

         if(data1!=null){
            buffer.write(data1);
         }
         // Order matters: the reader treats a lone block as ephemeral and, when there are two, the
         // second one as ephemeral.
         buffer.write(data2);
      } catch(IOException e) {
         //not likely
      }catch (NoSuchAlgorithmException e) {
         handler.getConnectionImpl().log(3, this, e);
         // initMessage declares no checked exceptions, so a missing algorithm is raised as the
         // unchecked InvalidParameterException.
         throw new InvalidParameterException(e.getMessage());
      }
   }

   public int getHandshakeType() {
      // 16 is the TLS ClientKeyExchange handshake type.
      return 16;
   }

   public String toString() {
      return "MessageClientKeyExchangeECMQV";
   }

   /**
    * Level 1 prints the header, level 2 the algorithm name, and level 3 adds the hex of each key's
    * standard encoding and, when known, the compression flag.
    */
   public void dump(PrintStream out) {
      if (verboseLevel >= 1)
         out.println("  CLIENT KEY EXCHANGE");

      boolean highVerbose = verboseLevel >= 3;
      if(verboseLevel >= 2) {
         out.println("    ECMQV Algorithm");
         if(highVerbose){
            if(pubCert!=null){
               out.println("      Encoded Public key: ");
               MessageDumpUtil.dumpHex(pubCert.getEncoded(), out, "        ");
            }
            out.println("      Encoded Eph key: ");
            MessageDumpUtil.dumpHex(pubEph.getEncoded(), out, "        ");
            if(compressedSet){
               out.println("      Compressed: "+preferCompressed);
            }
         }
      }
   }
}
