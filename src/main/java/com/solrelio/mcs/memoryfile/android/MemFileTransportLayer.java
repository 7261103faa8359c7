/*
 * Joins the MCS data layer to Android shared-memory files. A service-side instance builds only a
 * reader and keeps that file's descriptor, while a client-side instance builds only a writer. Data
 * therefore flows from client to service through one file named after the given brand.
 * closeConnection cleans up whichever file exists and drops the reference.
 */
package com.solrelio.mcs.memoryfile.android;

import com.solrelio.mcs.common.MCSDataLayerBase;

import java.io.FileDescriptor;

public class MemFileTransportLayer extends MCSDataLayerBase
{
    private MemoryFileBase      readMemFile              = null;
    private MemoryFileBase      writeMemFile             = null;
    /**
     * Descriptor of the service's reading file, taken right after the file is built; stays null
     * for a client.
     */
    private FileDescriptor m_serviceFD                   = null;

    public enum EProcessMode
    {
        CLIENT, SERVICE
    }

    public MemFileTransportLayer(EProcessMode currentProcessMode,String brandName,FileDescriptor fd)
    {

        System.out.println("MemFileTransportLayer Constructor");

        if ( currentProcessMode == EProcessMode.SERVICE )
        {
            readMemFile = new MemoryFileReader(currentProcessMode,brandName,MemoryFileBase.EFileMode.READ,fd);
            m_serviceFD = readMemFile.getFileDescriptor();
        }

         if ( currentProcessMode == EProcessMode.CLIENT )
            writeMemFile = new MemoryFileWriter(currentProcessMode,brandName,MemoryFileBase.EFileMode.WRITE,fd);
    }

    @Override
    public int readData(final byte[] inBuffer, final int nBytesToRead)
    {
        return readMemFile.readData(inBuffer, nBytesToRead);
    }

    @Override
    public void writeDataInternal(final byte[] inBuffer, final int nBytesToWrite)
    {
        writeMemFile.writeData(inBuffer, nBytesToWrite);
        // The stats record the requested length once the writer returns, because the writer gives
        // back no count.
        getDataStats().onDataSent(nBytesToWrite);
    }

    @Override
    public void closeConnection()
    {
        if ( readMemFile != null )
        {
            readMemFile.cleanUp();
            readMemFile = null;
        }
        if ( writeMemFile != null )
        {
            writeMemFile.cleanUp();
            writeMemFile = null;
        }

    }

}
