// Stand-in for part of the B4A runtime (no registry serves it): an output stream that counts what goes through it.
package anywheresoftware.b4a.randomaccessfile;

import java.io.IOException;
import java.io.OutputStream;

public class CountingStreams {
	public static class CountingOutput extends OutputStream {
		private volatile OutputStream out;
		private volatile long count;

		public void Initialize(OutputStream out) {
			this.out = out;
		}

		public boolean IsInitialized() {
			return out != null;
		}

		public long getCount() {
			if (out == null)
				throw new IllegalStateException("CountingOutput is not initialized");
			return count;
		}

		public void Close() throws IOException {
			out.close();
		}

		@Override
		public void write(int b) throws IOException {
			write(new byte[] {(byte) b}, 0, 1);
		}

		@Override
		public void write(byte[] b, int off, int len) throws IOException {
			out.write(b, off, len);
			count += len;
		}
	}
}
