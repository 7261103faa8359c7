/*
 * Stand-in for the head unit acting as USB host towards the phone in accessory mode (a device,
 * not rebuilt). Robolectric's UsbManager opens an accessory as one file in its temp directory;
 * this makes that file a named pipe before the phone opens it, so the head unit can write its
 * commands into the phone's accessory stream. One pipe carries one direction only: head unit to
 * phone. Test source only.
 */
package headunit;

import com.solrelio.weblink.core.commandhandling.Command;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class UsbAccessoryPipe implements AutoCloseable
{
	private final File m_pipe;
	private FileOutputStream m_out;

	/** Creates the named pipe where Robolectric's UsbManager will open the accessory. */
	public UsbAccessoryPipe() throws IOException, InterruptedException
	{
		File dir = RuntimeEnvironment.getTempDirectory().createIfNotExists("usb-accessory").toFile();
		m_pipe = new File(dir, "usb-accessory-file");
		m_pipe.delete();
		Process p = new ProcessBuilder("mkfifo", m_pipe.getAbsolutePath()).start();
		if (p.waitFor() != 0)
			throw new IOException("mkfifo failed");
	}

	/** Writes a command into the accessory stream; call after the phone opened the accessory. */
	public synchronized void send(Command cmd) throws IOException
	{
		if (m_out == null)
			m_out = new FileOutputStream(m_pipe);
		m_out.write(cmd.getRawCommandData().getData(), cmd.getRawCommandData().getPos(), cmd.getRawCommandData().getSize());
		m_out.flush();
	}

	@Override
	public void close() throws IOException
	{
		if (m_out != null)
			m_out.close();
		m_pipe.delete();
	}
}
