/*
 * Acts as an in-memory pipe that queues written bytes as a linked list of byte arrays and returns
 * them in write order on read. Each write copies the source's remaining bytes into a new node
 * appended at the tail; each read drains nodes from the head, trimming the head node when the
 * destination fills partway through it. The channel methods are synchronized on the instance,
 * while the static totalRead counter is summed across every instance.
 */
package com.zalmerix.jsse.jdk1_5.util;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.ReadableByteChannel;
import java.nio.channels.WritableByteChannel;

public class ByteArrayChannel implements ReadableByteChannel, WritableByteChannel {
  protected static class Node {
    public byte[] data;
    public Node next;
    public Node(byte[] arr) {
      this.data = arr;
    }
  }
  /**
   * Shows only the pending node sizes; for example, two pending writes of 3 and 7 bytes print as
   * "[3, 7]".
   */
  public String toString() {
    StringBuffer toReturn = new StringBuffer();
    boolean first = true;
    toReturn.append("[");
    for (Node current = head; current != null; 
         current = current.next) {
      if (!first)
        toReturn.append(", ");
      else first = false;
      toReturn.append(current.data.length);
    }
    toReturn.append("]");
    return toReturn.toString();
  }
  
  /**
   * tail is null exactly when head is null; write relies on this to detect an empty queue, and
   * read restores it when it drains the last node.
   */
  private Node head, tail = null;
  private boolean open;
  
  public ByteArrayChannel() {
    head = null;
    open = true;
  }
  
  public static int totalRead = 0;
  
  public synchronized int read(ByteBuffer dst) throws IOException {
    if (!open) throw new IOException("ByteArrayChannel is already closed");
    int toReturn = 0;
    
    int remaining = 0;
    // The loop stops when the queue empties or dst is full, so with no queued data this returns 0
    // and never -1.
    while ((head != null) && ((remaining = dst.remaining()) > 0)) {
      Node temp = head;
      byte[] data = temp.data;
      int length = data.length;
      // For example, a 10-byte head with 4 bytes of room puts 4 bytes and replaces the node's
      // array with a 6-byte copy of bytes 4 through 9.
      if (length > remaining) {
        // Partially consume the head node and keep the rest of its bytes
        dst.put(data, 0, remaining);
        int newlength = length - remaining;
        byte[] newdata = new byte[newlength];
        System.arraycopy(data, remaining, newdata, 0, newlength);
        temp.data = newdata;
        toReturn += remaining;
      } else {
        dst.put(temp.data);
        toReturn += length;
        head = head.next;
        if (head == null) {
          tail = null;
        } 
      }
    }
    totalRead += toReturn;
    return toReturn;
  }
  
  public synchronized void close() throws IOException {
    open = false;
  }

  public synchronized boolean isOpen() {
    return open;
  }
  
  public synchronized int available() {
    int toReturn = 0;
    for (Node current = head; current != null;
         current = current.next) {
      toReturn += current.data.length;
    }
    return toReturn;
  }
  
  public synchronized int write(ByteBuffer src) throws IOException {
    if (!open) throw new IOException("ByteArrayChannel is already closed");
    else {
      int length = src.remaining();
      // A zero-length write adds no node and returns 0.
      if (length > 0) {
        byte[] data = new byte[ length ];
        src.get( data );

         // Create the node
         Node newNode = new Node( data );

         if ( tail == null )
         {
            tail = newNode;
            head = newNode;
         }
         else
         {
           tail.next = newNode;
           tail = newNode;
         }
      }
      
      return length;
    }
  }
  
  public static void main(String[] args) throws IOException {
    ByteArrayChannel bac = new ByteArrayChannel();
    
    int total = 0;
    for (int i = 0; i < 5; ++i) {
      int length = (int) (Math.random() * 500 + 1);
      ByteBuffer buffer = ByteBuffer.allocate(length);
      // Marking at position 0 and resetting after the fill rewinds the buffer, so write sees all
      // length bytes.
      buffer.mark();
      for (int j =0; j < length; ++j) {
        buffer.put((byte)total);
        total++;
      }
      buffer.reset();
      bac.write(buffer);
    }
    System.out.println("Total is: " + total);
    
    int readTotal = 0;
    System.out.println(bac);
    for (int i = 0; i < 20; ++i) {
      int length = (int) (Math.random() * 10 + 1);
      ByteBuffer buffer = ByteBuffer.allocate(length);
      readTotal += bac.read(buffer);
      System.out.println(length + "    " + bac);
    }
    System.out.println("REad so far: " + readTotal);
    ByteBuffer x = ByteBuffer.allocate(total * 2);
    int nextRead = bac.read(x);
    System.out.println(nextRead + "    " + bac);
    readTotal += nextRead;
    System.out.println("Read Total is: " + readTotal);
    System.out.println("diff: " + (total - readTotal));
    System.out.println("Total Read: " + totalRead);
  }
}
