/*
 * Consumes bytes from a shared circular data area whose progress is tracked in a header of ints:
 * slot 2 holds the writer's running total, slot 3 the reader's running total and slot 4 the
 * reader's position in the data area. readData loads the header, limits the request to the gap
 * between the two totals, copies bytes in chunks sized by checkEOF, restarting at offset 0 when a
 * chunk stops short, and then stores the new total and position back through
 * writeReadSizeAndReadOffset. Both totals wrap past Integer.MAX_VALUE in the same way, so the gap
 * stays meaningful after overflow.
 */
package com.solrelio.mcs.memoryfile.android;

import java.io.FileDescriptor;

public class MemoryFileReader extends MemoryFileBase
{
        
    public MemoryFileReader(MemFileTransportLayer.EProcessMode i_eProcessMode, String i_fileName, EFileMode i_eFileMode, FileDescriptor i_headerFileDescriptor){
        super(i_eProcessMode, i_fileName, i_eFileMode, i_headerFileDescriptor);
    }
    /**
     * Only the reader's two slots, 3 and 4, are put into the buffer, and the write call is given
     * the byte position of slot 3 and a length of two ints.
     */
    private void writeReadSizeAndReadOffset(final int readSize, final int readOffset){
        m_headerByteData.clear();
        m_headerByteData.putInt(3 * s_intSizeInBytes, readSize);
        m_headerByteData.putInt(4 * s_intSizeInBytes, readOffset);
        writeFileHeader(m_headerByteData, 3 * s_intSizeInBytes, 3 * s_intSizeInBytes, 2 * s_intSizeInBytes);  
    }
    
    
    public void cleanUp() {
        super.cleanUp();
    }
    
    /**
     * Adding two non-negative ints goes negative only on overflow, e.g. readSize MAX_VALUE-2 plus
     * 5 yields a negative sum.
     */
    private boolean checkBufferOverflow(int readSize,int bytesToRead){
        return ( (readSize + bytesToRead) < 0)? true : false;
    }
    
    public int readData(byte[] outReadData, int sizeToRead){
        System.out.println("readData():- ProcessMode: " + m_currentProcessMode.name() + " FileMode: " + m_currentFileMode.name() + " FileName via getClass().getCanonicalName(): " + m_fileHandler.getClass().getCanonicalName()+ " FileHandler: " + m_fileHandler.toString());
        int absSizeAvailForRead=0;
        // Reset header file offset to read the data from offset 0
        m_headerByteData.clear();
        readFileHeader(m_headerByteData);
        
        final int writtenSize   = m_headerByteData.getInt(s_intSizeInBytes * 2);
        int readSize            = m_headerByteData.getInt(s_intSizeInBytes * 3);
        int readOffset          = m_headerByteData.getInt(s_intSizeInBytes * 4);
         System.out.println("From File writtenSizeTmp: "+m_headerByteData.getInt(s_intSizeInBytes * 2));
        getClientPID();
        getServicePID();
        final int SPID = m_headerByteData.getInt(0*s_intSizeInBytes);
        final int CPID = m_headerByteData.getInt(1*s_intSizeInBytes);
        System.out.println("servicePID: "+SPID+" clientPID: "+CPID+" writtenSize: "+writtenSize+" readSize: "+readSize+" readOffset: "+readOffset);
        int bytesRead = 0;
        // For example writtenSize 100 and readSize 60 leave 40 unread, so a request of 64 is cut
        // to 40.
        absSizeAvailForRead = Math.abs(writtenSize - readSize);
        sizeToRead = Math.min(sizeToRead, absSizeAvailForRead);
        if(writtenSize == readSize){ //Nothing to read
            return 0;
        }        
        else if (checkBufferOverflow(readSize, sizeToRead) || writtenSize < readSize){
            // The writer wraps its total from 0 past MAX_VALUE, so the unread gap is what is left
            // up to MAX_VALUE plus the wrapped written total.
            sizeToRead = Math.min(sizeToRead, (Integer.MAX_VALUE - readSize) + writtenSize);
        }            
    
        if(sizeToRead > 0){
            int sizeRead = 0;  
            int writeOffset = 0;
            // The first chunk is bounded by checkEOF for the current position; any remainder is
            // read from offset 0 on the next outer pass.
            int sizeToReadThisLoop = checkEOF(sizeToRead, readOffset);       
            boolean isAllDataNotRead = true;
            while(isAllDataNotRead){  
                int bytesReadPerLoop = 0;
                do{                   
                    sizeRead = readData(outReadData, writeOffset, readOffset, (sizeToReadThisLoop-bytesReadPerLoop));
                    readOffset+=sizeRead;
                    writeOffset+=sizeRead; //Write to next index in vector
                    bytesRead+=sizeRead;
                    //synchronize local copy with real value
                    bytesReadPerLoop+=sizeRead;
                    // Wraps the same way as the writer's total.
                    readSize = checkBufferOverflow(readSize, sizeRead) ? sizeRead - (Integer.MAX_VALUE - readSize) : readSize + sizeRead;
                }while(bytesReadPerLoop < sizeToReadThisLoop);
        
                if(bytesRead >= sizeToRead){ //All data read
                    isAllDataNotRead = false;
                }
                else if(bytesRead < sizeToRead){
                    sizeToReadThisLoop = (sizeToRead - bytesRead); //For next iteration, read left over data
                    readOffset = 0;
                }
            }
        }
        // Runs even when a request of zero reads nothing, rewriting the values just loaded.
        writeReadSizeAndReadOffset(readSize, readOffset);
        return bytesRead;
    }
      
}
