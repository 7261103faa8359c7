package com.solrelio.mcs.memoryfile.android;

import com.solrelio.mcs.logger.MCSLogger;

import java.io.FileDescriptor;

/**
 * Producer side. The write offset lives only in this object; the reader's offset is taken from
 * header slot 4.
 */
public class MemoryFileWriter extends MemoryFileBase
{
    private int m_writeOffset = 0;
    
    public MemoryFileWriter(MemFileTransportLayer.EProcessMode i_eProcessMode, String i_fileName, EFileMode i_eFileMode, FileDescriptor i_headerFileDescriptor){
        super(i_eProcessMode, i_fileName, i_eFileMode, i_headerFileDescriptor);
    }
    
    /**
     * Both offsets at 0 count as free. Otherwise the write is refused when the read offset is at
     * or ahead of the write offset and the write would reach it; e.g. write 100, read 150: 49
     * bytes fit, 50 do not. A read offset behind the write offset always passes.
     */
    private boolean checkIfSpaceAvailableToWrite(int sizeToWrite, int readOffset)
    {
        return (
                ((readOffset == 0) && (m_writeOffset == 0)) ?    // check if memory file just empty or originally empty
                true :                                           // if originally empty or just empty (read and write offsets are at index 0), then space is available
                (((readOffset >= m_writeOffset) && (m_writeOffset + sizeToWrite >= readOffset)) ?  //otherwise if only a part of the file is empty, check to see if the offsets overlap
                false :             // if write and read offsets overlap then space isn't available
                true               // if write and read offsets do not overlap, then space is available
                        )
                );
    }
    
    public void cleanUp() {
        // Cleared here because the write offset is not kept in the header.
        m_writeOffset = 0;
        super.cleanUp();
    }  
        
    private boolean checkBufferOverflowAndReset(int writtenSize,int sizeToWrite){
        return( (writtenSize + sizeToWrite) < 0)? true : false;
    }
    
    private boolean checkIfSizesAreEqual(int writtenSize, int readSize){
        if(writtenSize == readSize && writtenSize != 0){ 
            return true;
        }
        return false;
    }
    
    public void writeData(byte[] inWriteData, int sizeToWrite){
        System.out.println("writeData():- ProcessMode: " + m_currentProcessMode.name() + " FileMode: " + m_currentFileMode.name() + " FileName via getClass().getCanonicalName(): " + m_fileHandler.getClass().getCanonicalName()+ " FileHandler: " + m_fileHandler.toString());   
        // Requests larger than the data area return with nothing written and no header change.
        if (sizeToWrite <= s_dataSizeInBytes){ //Data to write fits in the data area
                // Reset header file offset to read the data from offset 0
            m_headerByteData.clear();

            readFileHeader(m_headerByteData);

            final int writtenSizeTmp  = m_headerByteData.getInt(2 * s_intSizeInBytes);
            final int readSizeTmp     = m_headerByteData.getInt(3 * s_intSizeInBytes);
            int readOffsetTmp         = m_headerByteData.getInt(4 * s_intSizeInBytes);
            getClientPID();
            getServicePID();
            final int SPID = m_headerIntData.get(0);
            final int CPID = m_headerIntData.get(1);
            System.out.println("servicePID: "+SPID+" clientPID: "+CPID+" writtenSize: "+writtenSizeTmp+" readSize: "+readSizeTmp+" readOffset: "+readOffsetTmp);
              boolean shouldReset = false;
              int writtenSize           = writtenSizeTmp;
              int readSize              = readSizeTmp;
              int readOffset            = readOffsetTmp;
            // Equal nonzero totals mean the reader has consumed everything, so the totals and the
            // write offset restart from 0.
            if(checkIfSizesAreEqual(writtenSize, readSize)){ //Both equal, reset everything
                writtenSize = 0;
                readSize    = 0;
                m_writeOffset    = 0;
                shouldReset = true;
            }
            if(checkBufferOverflowAndReset(writtenSize, sizeToWrite)){
                    
                   // The wrapped total carries on from 0 past MAX_VALUE: written MAX_VALUE - 10
                   // plus 30 gives 20.
                   writtenSize = (sizeToWrite - (Integer.MAX_VALUE - writtenSize));
            }
            else
            {
                writtenSize +=sizeToWrite;
            }
            int sizeOfCircularBufferThisIteration = this.checkEOF(sizeToWrite, m_writeOffset);
            //Circular Buffer
            int writeIndex              = 0; //Optional, for clarity
            int sizeWritten             = 0;
            
            boolean isAllDataNotWritten = true;
            final int writeOffsetAtStart = m_writeOffset;
            
            do{
                
                boolean isSpaceAvailableToWrite = checkIfSpaceAvailableToWrite(sizeOfCircularBufferThisIteration, readOffset);
                
                int numberOfIntervalsPassed = 0;
                // Polls every 100 ms, rereading the reader's offset. After more than 10000 ms (101
                // sleeps) it returns with the write offset set back to where this call began, so
                // bytes from earlier passes are overwritten later and the written size in the
                // header is not updated. An interrupt is logged, kept set and returns the same way.
                while(!isSpaceAvailableToWrite){ //Loop until space available to write data
                    // interval is set to 100ms
                    int sleepIntervalInMilliSeconds = 100;
                    try {
                        Thread.sleep(sleepIntervalInMilliSeconds);
                    } catch (InterruptedException e) {
                        MCSLogger.printStackTrace(e);
                        Thread.currentThread().interrupt();
                        m_writeOffset = writeOffsetAtStart;
                        return;
                    }
                    numberOfIntervalsPassed+=sleepIntervalInMilliSeconds;
                    if(numberOfIntervalsPassed > 10000){ //Only wait for a maximum of 10 seconds at a time, then break. 
                        m_writeOffset = writeOffsetAtStart;
                        return;
                    }
                    m_headerByteData.clear();
                    readFileHeader(m_headerByteData);
                    readOffset = m_headerIntData.get(4);
                    isSpaceAvailableToWrite = checkIfSpaceAvailableToWrite(sizeOfCircularBufferThisIteration, readOffset);
                }                
               
                writeData(inWriteData, writeIndex, m_writeOffset, sizeOfCircularBufferThisIteration);
                    m_writeOffset     += sizeOfCircularBufferThisIteration;
                    writeIndex        += sizeOfCircularBufferThisIteration; 
                    sizeWritten       += sizeOfCircularBufferThisIteration;
                // An exact fit ends here; otherwise the remainder goes to the start of the data
                // area.
                if (sizeWritten == sizeToWrite) 
                { 
                        // All the data has been written
                    break;
                }
               
                if(sizeWritten >= sizeToWrite){ //All data was written
                    isAllDataNotWritten = false;
                }
                if(sizeWritten < sizeToWrite){
                    sizeOfCircularBufferThisIteration = (sizeToWrite - sizeWritten); //Size remaining to write
                    m_writeOffset         = 0;
                }
            }
            while(isAllDataNotWritten);

                // Reset header file offset to update the read and written values at the correct offsets
            m_headerByteData.clear();   
            
            // The read size is written only after a reset, so the header write spans slot 2 alone
            // or slots 2 and 3; the read offset is never written here.
            if(shouldReset){
                m_headerByteData.putInt(3 * s_intSizeInBytes, readSize); 
            }
            
            m_headerByteData.putInt(2 * s_intSizeInBytes, writtenSize);
            writeFileHeader(m_headerByteData, 2 * s_intSizeInBytes, 2 * s_intSizeInBytes, s_intSizeInBytes * (shouldReset ? 2 : 1) );  
            System.out.println("To File writtenSize: "+writtenSize);
            // Re-reads the header only to log the stored written size.
            m_headerByteData.clear();
            readFileHeader(m_headerByteData);
            System.out.println("To File writtenSize from Byte: "+m_headerByteData.getInt(2 * s_intSizeInBytes));
            
        }
    }
    
    
    
}
