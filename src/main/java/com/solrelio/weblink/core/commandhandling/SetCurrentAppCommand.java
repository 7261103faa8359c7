/*
 * Encodes an app id string and a parameter string as two length-prefixed byte runs: int id length,
 * id bytes, int params length, params bytes. The parameter length field's position depends on the
 * id length, so both getters first read the id length and bounds-check it before touching anything
 * after it.
 */
package com.solrelio.weblink.core.commandhandling;

import com.solrelio.weblink.core.DataBuffer;

public class SetCurrentAppCommand extends Command
{
    public static final short ID = 66;

    public SetCurrentAppCommand(DataBuffer data)
    {
        super(data);
    }

    public SetCurrentAppCommand(String sAppID, String sParams)
    {

        // Both strings are encoded with the platform default charset via getBytes(). Example:
        // "app" and "x=1" give 3 + 4 + 4 + 3 = 14 payload bytes.
        super(ID, (sAppID != null ? sAppID.getBytes().length : 0) + 4 + 4
                + (sParams != null ? sParams.getBytes().length : 0));

        if (isValid())
        {
            byte[] bAppID = (sAppID == null) ? null : sAppID.getBytes();

            int nLength = bAppID == null ? 0 : bAppID.length;

            m_binaryCommandContainer.putInt(CmdContainerHeader.CMD_HEADER_SIZE, nLength);
            if (nLength > 0)
            {
                System.arraycopy(bAppID, 0, m_binaryCommandContainer.getData(), CmdContainerHeader.CMD_HEADER_SIZE + 4, nLength);
            }

            byte[] bParams = (sParams == null) ? null : sParams.getBytes();

            nLength = bParams == null ? 0 : bParams.length;

            // The params length field starts right after the id bytes. In the example, it sits at
            // payload offset 7 and the params bytes start at 11.
            m_binaryCommandContainer.putInt(CmdContainerHeader.CMD_HEADER_SIZE + 4 + (bAppID == null ? 0 : bAppID.length), nLength);
            if (nLength > 0)
            {
                System.arraycopy(bParams, 0, m_binaryCommandContainer.getData(), CmdContainerHeader.CMD_HEADER_SIZE + 4 + 4 + (bAppID == null ? 0 : bAppID.length), nLength);
            }
        }
    }

    public String getAppID()
    {
        int nAppIDLength = m_binaryCommandContainer.getInt(CmdContainerHeader.CMD_HEADER_SIZE);
        // Rejects a negative length or one that does not fit after the 4-byte length field.
        if (nAppIDLength < 0 || nAppIDLength > m_binaryCommandContainer.getSize() - CmdContainerHeader.CMD_HEADER_SIZE - 4)
        {
            return null;
        }
        // A zero length yields null, so an empty id and a null id both come back as null.
        String sAppID = nAppIDLength > 0 ? new String(m_binaryCommandContainer.getData(),
                m_binaryCommandContainer.getPos() + CmdContainerHeader.CMD_HEADER_SIZE + 4, nAppIDLength) : null;

        return sAppID;
    }

    public String getAppParams()
    {
        int nAppIDLength = m_binaryCommandContainer.getInt(CmdContainerHeader.CMD_HEADER_SIZE);

        // This check leaves room for both 4-byte length fields.
        if (nAppIDLength < 0 || nAppIDLength > m_binaryCommandContainer.getSize() - CmdContainerHeader.CMD_HEADER_SIZE - 4 - 4)
        {
            return null;
        }

        int nAppParamLength = m_binaryCommandContainer.getInt(CmdContainerHeader.CMD_HEADER_SIZE + 4 + nAppIDLength);
        // The params length must fit in what remains after both length fields and the id bytes.
        if (nAppParamLength < 0 || nAppParamLength > m_binaryCommandContainer.getSize() - CmdContainerHeader.CMD_HEADER_SIZE - 4 - nAppIDLength - 4)
        {
            return null;
        }
        String sAppParams = nAppParamLength > 0 ? new String(m_binaryCommandContainer.getData(),
                m_binaryCommandContainer.getPos() + CmdContainerHeader.CMD_HEADER_SIZE + 4 + (nAppIDLength) + 4, nAppParamLength)
                : null;
        return sAppParams;
    }
}
