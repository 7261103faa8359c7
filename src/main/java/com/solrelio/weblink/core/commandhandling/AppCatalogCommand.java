/*
 * Wraps an AppCatalog in a command with ID 0x81. It either serializes a given catalog into a new
 * buffer or deserializes one from a received buffer.
 */
package com.solrelio.weblink.core.commandhandling;

import com.solrelio.weblink.core.AppCatalog;
import com.solrelio.weblink.core.DataBuffer;

public class AppCatalogCommand extends Command
{
	public final static short ID = (short)0x81;

	
	private AppCatalog m_appCatalog = null;
	public AppCatalog getAppCatalog()
	{
		return m_appCatalog;
	}


	public AppCatalogCommand(AppCatalog appCatalog)
	{
		super(ID, appCatalog.getCatalogSerializeSize());
		
		// serialize the catalog right after the command header
		appCatalog.serialize(m_binaryCommandContainer, CMD_CONST_SIZE);
		
		m_appCatalog = appCatalog;
	}

	public AppCatalogCommand(DataBuffer buffer)
	{
		super(buffer);
		
		if(super.isValid())
		{		
			AppCatalog appCatalog = new AppCatalog();		
			// If deserialize fails, m_appCatalog stays null, so isValid() reports false even
			// though the header itself was valid.
			if(appCatalog.deserialize(m_binaryCommandContainer, m_binaryCommandContainer.getPos() + CMD_CONST_SIZE))
			{
				m_appCatalog = appCatalog;
			}
		}	
	}

	
	@Override
	public boolean isValid()
	{
		return super.isValid() && m_appCatalog != null;
	}
}
