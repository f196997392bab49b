/*
 * Collects byte chunks and hands them out from the front in fixed-size pieces, keeping the
 * remainder for later reads. The constructor copies the first chunk and add appends more. read
 * removes bytes only when enough are present.
 */
package torronex.Device.AD44.Reader;

import torronex.Debug;
import torronex.Device.Common.BitTool;

/**
 * Collects bytes and delivers them once the requested length is available.
 */
public class DataBuffer {
    byte[] buffer = null;

    DataBuffer( byte[] d )
    {
        buffer = new byte[ d.length ];
        System.arraycopy( d, 0, buffer, 0, d.length );


    }

    public void add(byte[] d) {
        // Each add builds a new combined array, so the buffer holds copies and never the caller's
        // array.
        byte[] b = new byte[ buffer.length + d.length ];
        System.arraycopy( buffer, 0, b, 0, buffer.length );
        System.arraycopy( d, 0, b, buffer.length, d.length );
        buffer = new byte[ b.length ];
        System.arraycopy( b, 0, buffer, 0, b.length );
    }

    public int read(byte[] data,int length) {
        int ret=-1;
        // When fewer than length bytes are held, nothing is copied or removed and -1 is returned.
        if( buffer.length >= length )
        {
          ret = length;
          System.arraycopy( buffer, 0, data, 0, length );
          // The remaining bytes move to the front of a new array; with 16 bytes held and a length
          // of 5, 11 remain.
          byte[] b= new byte[ buffer.length - length ];
          System.arraycopy( buffer, length, b, 0, b.length );
          buffer = new byte[ b.length ];
          System.arraycopy( b, 0, buffer, 0, b.length );
        }
        return ret;
    }

    static public void main(String[] args)
    {
        byte[] b1={0,0,0,0,0,0,0,0,0,0};
        b1[1]=(byte)1;b1[2]=(byte)2;b1[3]=(byte)3;
        b1[4]=(byte)4;b1[5]=(byte)5;b1[6]=(byte)6;
        b1[7]=(byte)7;b1[8]=(byte)8;b1[9]=(byte)9;

        byte[] b2={10,11,12,13,14,15};
        byte[] b3={16,17,18,19,20,21};



        DataBuffer d = new DataBuffer(b1);

        d.add(b2);

        byte[] data= new byte[5];
        int read=-1;
        Debug.init();
        // 16 bytes give three pieces of 5 and leave 1. After b3 is added, 7 bytes give one more
        // piece and leave 2.
        while ((read=d.read(data,5))>0)
        { Debug.println("Read:"+read+" "+data);
          BitTool.show(data);
        }
        d.add(b3);

        while ((read=d.read(data,5))>0)
        { Debug.println("Read:"+read+" "+data);
          BitTool.show(data);
        }

    }

}
