/*
 * Wraps one Android MemoryFile of 64000 bytes. Its first 20 bytes are a header of five ints
 * (service PID, client PID, written size, read size, read offset), and the rest holds payload. The
 * constructor runs init, which sets the shared size values, allocates the header buffers and opens
 * the file under a name chosen from the process mode and the direction. Opening claims the file by
 * storing this process's PID in its side's slot, and gives up the handle when another PID is
 * already there; cleanUp releases the slot, resets the size fields and closes the file. Payload
 * offsets given to readData and writeData are counted from the end of the header.
 */
package com.solrelio.mcs.memoryfile.android;

import android.os.MemoryFile;
import android.os.ParcelFileDescriptor;

import com.solrelio.mcs.logger.MCSLogger;

import java.io.FileDescriptor;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.IntBuffer;

public class MemoryFileBase
{

    /**
     * Slot n of the header starts at byte 4 * n, so the client PID occupies bytes 4-7 and the read
     * offset bytes 16-19.
     */
    public static final int TOTAL_NO_OF_INDEXS             = 5;                        // No of indexes for file header

    public static final int SERVICE_PID_INDEX              = 0;                        // Service PID Index in file
                                                                                        // header buffer
    public static final int CLIENT_PID_INDEX               = 1;                        // Client PID Index in file
                                                                                        // header buffer

    public static final int WRITTEN_SIZE_INDEX             = 2;                        // Data Size in file header
                                                                                        // buffer
    public static final int READ_SIZE_INDEX                = 3;                        // No of Bytes read Index in
                                                                                        // file header buffer
    public static final int READ_OFFSET_INDEX              = 4;                        // Read offset index in file
                                                                                        // header buffer

    public static final String s_toServiceFileName         = "MCS_ToService";          // Receiving file for Service
    public static final String s_toClientFileName          = "MCS_ToClient";           // Receiving file for Client

    /**
     * With the 20-byte header this leaves 63980 bytes for payload.
     */
    public static final int s_totalFileSize                = 64000;                    // file size in Bytes
    /**
     * These three are static and every init call sets them to the same values (20, 63980 and 4),
     * so all instances share them.
     */
    public static int s_headerSizeInBytes                  = 0;                        // file header size in bytes
    public static int s_dataSizeInBytes                    = 0;                        // file data size in bytes
    public static int s_intSizeInBytes                     = 0;                        // IntegerSize in Bytes for
                                                                                        // current System


    public MemFileTransportLayer.EProcessMode m_currentProcessMode;                    // Current Process Mode for File
    public MemoryFileBase.EFileMode m_currentFileMode;                                 // Current File Mode
    public MemoryFile           m_fileHandler           = null;                     // AndroidSharedMemory fileObject
    public RandomAccessFile     m_randomFileHandler     = null;
    public IntBuffer            m_headerIntData         = null;                     // IntegerBuffer For reading File
                                                                                    // header[total 5 Integer values]
    private ByteBuffer           m_singleIntByteBuffer   = null;                     // ByteBuffer to Read and  Write a
                                                                                    // Integer value  from File header
    public ByteBuffer           m_headerByteData        = null;                     // ByteBuffer to Read and Write
                                                                                    // the whole file header

    public enum EFileMode
    {
        WRITE, READ
    }

    public void init(MemFileTransportLayer.EProcessMode processMode,String fileName,MemoryFileBase.EFileMode fileMode,
            FileDescriptor sourceFd)
    {
        // Initialization data related to Single buffer
        s_intSizeInBytes = 4;
        s_headerSizeInBytes = s_intSizeInBytes * TOTAL_NO_OF_INDEXS;        // header size  for file.
        s_dataSizeInBytes = s_totalFileSize - s_headerSizeInBytes;          // EffectiveData size  for file.

        m_singleIntByteBuffer = ByteBuffer.allocate(s_intSizeInBytes);
        m_headerIntData = IntBuffer.allocate(TOTAL_NO_OF_INDEXS);
        m_headerByteData = ByteBuffer.allocate(s_intSizeInBytes * TOTAL_NO_OF_INDEXS);
        // Copies the five ints of the new IntBuffer, all zero, into an int view of the header
        // bytes; the two buffers stay separate afterwards, and header transfers go through
        // m_headerByteData's backing array.
        m_headerByteData.asIntBuffer().put(this.m_headerIntData);
        m_currentProcessMode = processMode;
        m_currentFileMode = fileMode;
        int pid = android.os.Process.myPid();
        // Both modes must be set before this call, since openMemoryFile uses them to choose the
        // file name and which PID slot to claim.
        openMemoryFile(fileName,pid,sourceFd);
    }

    public MemoryFileBase(MemFileTransportLayer.EProcessMode processMode,String fileName,MemoryFileBase.EFileMode fileMode,
            FileDescriptor sourceFd)
    {
        init(processMode,fileName,fileMode,sourceFd);
    }

    /**
     * Zeroes only the header fields owned by this direction, copying from the same byte offsets of
     * m_headerByteData into the file. A writer clears the written size at bytes 8-11, and a reader
     * clears read size and read offset at bytes 12-19 in one 8-byte write. Does nothing when no
     * file is open.
     */
    private void resetSizeAndOffsetDataInHeader()
    {
        if ( m_fileHandler != null )
        {
            m_headerByteData.clear();
            if ( m_currentFileMode == EFileMode.WRITE )
            {
                m_headerByteData.putInt(s_intSizeInBytes * WRITTEN_SIZE_INDEX,0);
                writeFileHeader(m_headerByteData,s_intSizeInBytes * WRITTEN_SIZE_INDEX,s_intSizeInBytes
                        * WRITTEN_SIZE_INDEX,s_intSizeInBytes);
            }
            else if ( m_currentFileMode == EFileMode.READ )
            {
                m_headerByteData.putInt(s_intSizeInBytes * READ_SIZE_INDEX,0);
                m_headerByteData.putInt(s_intSizeInBytes * READ_OFFSET_INDEX,0);
                writeFileHeader(m_headerByteData,s_intSizeInBytes * READ_SIZE_INDEX,s_intSizeInBytes * READ_SIZE_INDEX,
                        s_intSizeInBytes * 2);

            }
        }
    }

    /**
     * Clamps a length so the access stays inside the data area. Example: offset 63900 and 200
     * bytes required give 64100, which passes 63980, so 80 is returned; an offset past 63980 gives
     * a negative value.
     */
    public int checkEOF(int bytesRequired,int offset)
    {
        int res = bytesRequired;
        int nextOffset = offset + bytesRequired;
        if ( nextOffset > s_dataSizeInBytes )
        {
            res = s_dataSizeInBytes - offset;
        }

        return res;
    }

    /**
     * readingOffset is relative to the data area and is moved past the 20-byte header before
     * MemoryFile.readBytes; writingOffset indexes outBuffer. Returns the byte count, or 0 after an
     * IOException is logged.
     */
    public int readData(byte[] outBuffer,int writingOffset,int readingOffset,int lengthToRead)
    {
        int retRead = 0;
        try
        {
            retRead = m_fileHandler.readBytes(outBuffer,readingOffset + (s_headerSizeInBytes),writingOffset,
                    lengthToRead);
        } catch ( IOException e )
        {
            MCSLogger.printStackTrace(e);
        }

        return retRead;
    }

    /**
     * Mirror of readData: readingOffset indexes inputBuffer and writingOffset is data-relative,
     * shifted past the header; an IOException is only logged.
     */
    public void writeData(byte[] inputBuffer,int readingOffset,int writingOffset,int lengthToWrite)
    {
        try
        {
            m_fileHandler.writeBytes(inputBuffer,readingOffset,writingOffset + (s_headerSizeInBytes),lengthToWrite);
        } catch ( IOException e )
        {
            MCSLogger.printStackTrace(e);
        }
    }

    /**
     * Reads the whole 20-byte header from file offset 0 into inData's backing array, so inData
     * must be array-backed and hold at least 20 bytes; its position and limit are not changed.
     */
    public int readFileHeader(ByteBuffer inData)
    {
        int res = 0;
        try
        {
            res = m_fileHandler.readBytes(inData.array(),s_intSizeInBytes * 0,0,s_intSizeInBytes * TOTAL_NO_OF_INDEXS);
        } catch ( IOException e )
        {
            MCSLogger.printStackTrace(e);
        }
        return res;
    }

    /**
     * Offsets here are absolute in the file and are not shifted past the header, so they address
     * header slots directly.
     */
    public void writeFileHeader(ByteBuffer outData,int readOffset,int writeOffset,int lenghtToWrite)
    {
        try
        {
            m_fileHandler.writeBytes(outData.array(),readOffset,writeOffset,lenghtToWrite);
        } catch ( IOException e )
        {
            MCSLogger.printStackTrace(e);
        }
    }

    /**
     * The int view shares the 4-byte scratch buffer, so the PID lands there in big-endian order,
     * ByteBuffer's default, before it overwrites bytes 0-3 of the file.
     */
    public void writeServicePID(int wPid)
    {
        m_singleIntByteBuffer.clear();
        IntBuffer intBuf = m_singleIntByteBuffer.asIntBuffer();
        intBuf.put(wPid);
        System.out.println("writeServicePID() - wPid: " + wPid);

        try
        {
            m_fileHandler.writeBytes(m_singleIntByteBuffer.array(),0,s_intSizeInBytes * SERVICE_PID_INDEX,
                    s_intSizeInBytes);
        } catch ( IOException e )
        {
            MCSLogger.printStackTrace(e);
        }
    }

    /**
     * Same as writeServicePID, but writes the client slot at bytes 4-7.
     */
    public void writeClientPID(int wPid)
    {
        m_singleIntByteBuffer.clear();
        IntBuffer intBuf = m_singleIntByteBuffer.asIntBuffer();
        intBuf.put(wPid);

        System.out.println("writeClientPID() - wPid: " + wPid);

        try
        {
            m_fileHandler.writeBytes(m_singleIntByteBuffer.array(),0,s_intSizeInBytes * CLIENT_PID_INDEX,
                    s_intSizeInBytes);
        } catch ( IOException e )
        {
            MCSLogger.printStackTrace(e);
        }
    }

    /**
     * clear() puts the position back to 0, so getInt decodes the four bytes just read from the
     * service slot. Returns 0 after an I/O error, the same value as an unclaimed slot.
     */
    public int getServicePID()
    {

        int retPID = 0;
        m_singleIntByteBuffer.clear();
        try
        {
            m_fileHandler.readBytes(m_singleIntByteBuffer.array(),s_intSizeInBytes * SERVICE_PID_INDEX,0,
                    s_intSizeInBytes);
            retPID = m_singleIntByteBuffer.getInt();
        } catch ( IOException e )
        {
            MCSLogger.printStackTrace(e);
        }

        System.out.println("getServicePID() - retPID: " + retPID);
        return retPID;
    }

    /**
     * Reads the client slot at bytes 4-7; besides I/O errors it also logs an
     * IndexOutOfBoundsException, and returns 0 in both cases.
     */
    public int getClientPID()
    {

        int retPID = 0;

        m_singleIntByteBuffer.clear();
        try
        {
            m_fileHandler.readBytes(m_singleIntByteBuffer.array(),s_intSizeInBytes * CLIENT_PID_INDEX,0,
                    s_intSizeInBytes);
            retPID = m_singleIntByteBuffer.getInt();
        } catch ( IndexOutOfBoundsException e )
        {
            MCSLogger.printStackTrace(e);
        } catch ( IOException e )
        {
            MCSLogger.printStackTrace(e);
        }

        System.out.println("getClientPID() - retPID: " + retPID);

        return retPID;
    }

    private void openMemoryFile(String fileName,int pid,FileDescriptor sourceFd)
    {

        String fileNameToUse = null;

        // A client writer and a service reader use MCS_ToService_ plus the given name, and a
        // client reader and a service writer use MCS_ToClient_. For a name x, the service reads
        // MCS_ToService_x and the client writes under that same name.
        if ( this.m_currentProcessMode == MemFileTransportLayer.EProcessMode.CLIENT
                && this.m_currentFileMode == EFileMode.WRITE
                || this.m_currentProcessMode == MemFileTransportLayer.EProcessMode.SERVICE
                        && this.m_currentFileMode == EFileMode.READ )
        {
            fileNameToUse = MemoryFileBase.s_toServiceFileName + "_" + fileName;
        }
        else if ( this.m_currentProcessMode == MemFileTransportLayer.EProcessMode.CLIENT
                && this.m_currentFileMode == EFileMode.READ
                || this.m_currentProcessMode == MemFileTransportLayer.EProcessMode.SERVICE
                        && this.m_currentFileMode == EFileMode.WRITE )
        {
            fileNameToUse = MemoryFileBase.s_toClientFileName + "_" + fileName;
        }

        

        try
        {
            // Both modes create the region the same way; on an IOException the handle stays null
            // and the header is left untouched.
            if ( m_currentProcessMode == MemFileTransportLayer.EProcessMode.SERVICE )
            {
                m_fileHandler = new MemoryFile(fileNameToUse,s_totalFileSize);
            }
            else if ( m_currentProcessMode == MemFileTransportLayer.EProcessMode.CLIENT )
            {
                m_fileHandler = new MemoryFile(fileNameToUse,s_totalFileSize);
            }
        } catch ( IOException e )
        {
            MCSLogger.printStackTrace(e);

            m_fileHandler = null;
            return;
        }

        System.out.println("openMemoryFile:- ProcessMode: " + m_currentProcessMode.name() + " FileMode: "
                + m_currentFileMode.name() + " FileName: " + fileNameToUse + " FileName via getClass().getCanonicalName(): "
                + m_fileHandler.getClass().getCanonicalName() + " FileHandler: " + m_fileHandler.toString());

        // A file already owned by another process is not used
        if ( m_currentProcessMode == MemFileTransportLayer.EProcessMode.CLIENT )
        {

            // A slot value of 0 means unclaimed, so this process writes its PID there; its own PID
            // is accepted; any other PID drops the handle and returns, leaving m_fileHandler null.
            int tempPID = getClientPID();

            if ( tempPID == 0 )
            {
                writeClientPID(pid);
            }
            else if ( pid != tempPID )
            {

                m_fileHandler = null;
                return;
            }

        }
        else if ( m_currentProcessMode == MemFileTransportLayer.EProcessMode.SERVICE )
        {

            int tempPID = getServicePID();

            if ( tempPID == 0 )
            {
                writeServicePID(pid);
            }
            else if ( pid != tempPID )
            {

                m_fileHandler = null;
                return;
            }
        }

        // Reached only after the claim succeeds.
        this.resetSizeAndOffsetDataInHeader();

    }

    /**
     * Only a service-side instance with an open file hands out a descriptor; in every other case
     * null is returned.
     */
    public FileDescriptor getFileDescriptor()
    {
        FileDescriptor fd = null;
        if ( m_fileHandler != null && m_currentProcessMode == MemFileTransportLayer.EProcessMode.SERVICE )
        {
            fd = MemoryFileUtil.getFileDescriptor(m_fileHandler);
        }
        return fd;
    }

    /**
     * Same conditions as getFileDescriptor.
     */
    public ParcelFileDescriptor getParcelFileDescriptor()
    {
        ParcelFileDescriptor pfd = null;
        if ( m_fileHandler != null && m_currentProcessMode == MemFileTransportLayer.EProcessMode.SERVICE )
        {
            pfd = MemoryFileUtil.getParcelFileDescriptor(m_fileHandler);
        }
        return pfd;
    }

    /**
     * Releases this side's PID slot by writing 0, zeroes this direction's size fields, marks the
     * region purgeable and closes it. Does nothing when the file never opened or the claim failed.
     */
    public void cleanUp()
    {
        if ( m_fileHandler != null )
        {
            System.out.println("cleanUp():- ProcessMode: " + this.m_currentProcessMode.name() + " FileMode: "
                    + this.m_currentFileMode.name());

            if ( this.m_currentProcessMode == MemFileTransportLayer.EProcessMode.CLIENT )
            {
                writeClientPID(0);
            }
            else if ( this.m_currentProcessMode == MemFileTransportLayer.EProcessMode.SERVICE )
            {
                writeServicePID(0);
            }

            this.resetSizeAndOffsetDataInHeader();
            try
            {
                m_fileHandler.allowPurging(true);
            } catch ( IOException e )
            {
                MCSLogger.printStackTrace(e);
            }
            m_fileHandler.close();
        }
    }

    /**
     * At this level reading returns 0 and writing does nothing; MemFileTransportLayer calls these
     * two methods on its MemoryFileReader and MemoryFileWriter instances.
     */
    public int readData(byte[] inBuffer,int nBytesToRead)
    {
        return 0;
    }

    public void writeData(byte[] inBuffer,int nBytesToWrite)
    {
    }

}
