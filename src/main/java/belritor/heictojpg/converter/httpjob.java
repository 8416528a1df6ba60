/*
 * Describes one file part of a multipart upload: Initialize sets the flag and empty strings, and
 * toString lists the public fields.
 */
package belritor.heictojpg.converter;

import anywheresoftware.b4a.BA;

public class httpjob {
public static class _multipartfiledata{
public boolean IsInitialized;
public String Dir;
public String FileName;
public String KeyName;
public void Initialize() {
IsInitialized = true;
Dir = "";
FileName = "";
KeyName = "";
}
@Override
		public String toString() {
			return BA.TypeToString(this, false);
		}}
}
