package com.fensalia.selmemex.utils;

import android.text.TextUtils;
import android.util.Log;

/**
 * Static wrapper around android.util.Log that uses one tag. Output is gated by ENABLE_LOG and
 * LOG_LEVEL.
 */
public final class Logger {

	/**
	 * Minimum log level, compared against the {@link Log} priorities
	 * ({@link Log#VERBOSE}, {@link Log#DEBUG}, ...).
	 */
  public static final int LOG_LEVEL = Log.VERBOSE; // VERBOSE level

	/**
	 * If tracing is enabled, messages are prefixed with the caller location:
	 * <code>[Class:Method:lineNumber]: Actual message</code>
	 */
	public static final boolean ENABLE_TRACING = true;

	/**
	 * Master switch. Setting it to false silences every method, including the error methods that
	 * ignore LOG_LEVEL.
	 */
	public static final boolean ENABLE_LOG = true;

  /** The application tag */
	public static final String TAG = "SelmeMex";

	/**
	 * Logs a verbose message
	 * 
	 * @param pMessage The message you would like logged.
	 */
	public static void v(String pMessage) {
		// Log.VERBOSE is 2 and Log.DEBUG is 3, so with LOG_LEVEL 2 both pass. Raising LOG_LEVEL to
		// 3 drops only verbose output.
		if (ENABLE_LOG && (Log.VERBOSE >= LOG_LEVEL)) {
			Log.v(TAG, getLocation() + wrapLines(pMessage));
		}
	}

	/**
	 * Logs a verbose
	 */
	public static void v() {
		if (ENABLE_LOG && (Log.VERBOSE >= LOG_LEVEL)) {
			Log.v(TAG, getLocation());
		}
	}

	/**
	 * Logs a debug message
	 * 
	 * @param pMessage The message you would like logged.
	 */
	public static void d(String pMessage) {
		if (ENABLE_LOG && (Log.DEBUG >= LOG_LEVEL)) {
			Log.d(TAG, getLocation() + wrapLines(pMessage));
		}
	}

	/**
	 * Logs a debug
	 */
	public static void d() {
		if (ENABLE_LOG && (Log.DEBUG >= LOG_LEVEL)) {
			Log.d(TAG, getLocation());
		}
	}

	/**
	 * Logs a info message
	 * 
	 * @param pMessage The message you would like logged.
	 */
	public static void i(String pMessage) {
		// Info and warn compare Log.DEBUG, not their own priorities, against LOG_LEVEL. They are
		// therefore enabled exactly when debug is.
		if (ENABLE_LOG && (Log.DEBUG >= LOG_LEVEL)) {
			// Unlike v and d, the message is logged as is, without going through wrapLines.
			Log.i(TAG, getLocation() + pMessage);
		}
	}

	/**
	 * Logs a info
	 * 
	 */
	public static void i() {
		if (ENABLE_LOG && (Log.DEBUG >= LOG_LEVEL)) {
			Log.i(TAG, getLocation());
		}
	}

	/**
	 * Logs a warn message
	 * 
	 * @param pMessage The message you would like logged.
	 */
	public static void w(String pMessage) {
		if (ENABLE_LOG && (Log.DEBUG >= LOG_LEVEL)) {
			Log.w(TAG, getLocation() + pMessage);
		}
	}

	/**
	 * Logs a warn
	 * 
	 */
	public static void w() {
		if (ENABLE_LOG && (Log.DEBUG >= LOG_LEVEL)) {
			Log.w(TAG, getLocation());
		}
	}

	/**
	 * Logs a error message
	 * 
	 * @param pMessage The message you would like logged.
	 */
	public static void e(String pMessage) {
		// Error logging ignores LOG_LEVEL and depends only on ENABLE_LOG.
		if (ENABLE_LOG) {
			Log.e(TAG, getLocation() + pMessage);
		}
	}

	/**
	 * Logs a error message
	 * 
	 * @param pThrowable The throwable you would like logged.
	 */
    public static void e(Throwable pThrowable) {
		if (ENABLE_LOG) {
			// This overload adds no caller location. Log.e appends the throwable's stack trace
			// itself.
			Log.e(TAG, "error", pThrowable);
		}
	}

	/**
	 * Logs a error
	 * 
	 */
	public static void e() {
		if (ENABLE_LOG) {
			Log.e(TAG, getLocation());
		}
	}

	/**
	 * Automatically retrieves location information.
	 * 
	 * @return Location of the Trace invocation.
	 */
	private static String getLocation() {
		if (ENABLE_TRACING == false) {
			return "";
		}

		// Frames before Logger's own frames, such as getStackTrace, are skipped. The first frame
		// after them whose class name does not start with Logger's name is taken as the caller.
		// The prefix match also skips nested classes such as Logger$XmlUtils.
		final String logClassName = Logger.class.getName();
		// Walk up the stack trace to find the caller
		final StackTraceElement[] stackTrace = Thread.currentThread().getStackTrace();
		boolean foundLogClass = false;
		for (int i = 0; i < stackTrace.length; i++) {
			final StackTraceElement element = stackTrace[i];
			String className = element.getClassName();

			Class<?> callerClass;
			try {
				if (foundLogClass) {
					// This is the caller
					if (className.startsWith(logClassName) == false) {
						// If the caller class cannot be loaded, that frame is skipped and the next
						// frame is tried.
						callerClass = Class.forName(element.getClassName());
						className = getClassName(callerClass) + ":" + element.getMethodName() + ":"
								+ element.getLineNumber();
						return "[" + className + "]: ";
					}
				} else {
					foundLogClass = className.startsWith(logClassName);
				}
			} catch (ClassNotFoundException e) {
				continue;
			}
		}
		// Returned when no caller frame is found after Logger's frames.
		return "[]: ";
	}

	/**
	 * Takes the name of the class and retrieves just the simple name.
	 * 
	 * @param clazz The Class to retrieve the name for.
	 * @return The simple name of the class.
	 */
	private static String getClassName(Class<?> clazz) {
		if (clazz != null) {
			if (!TextUtils.isEmpty(clazz.getSimpleName())) {
				return clazz.getSimpleName();
			}

			// Anonymous classes have an empty simple name, so the enclosing class's name is used
			// instead. The result is "" once no enclosing class remains.
			return getClassName(clazz.getEnclosingClass());
		}

		return "";
	}

	/**
	 * Any exception from formatting is swallowed, and the original message is logged unchanged.
	 */
	private static String wrapLines(String pMessage) {
		try {
			if (isXml(pMessage)) {
				return XmlUtils.formatXml(pMessage);
			}
		} catch (Exception e) {

		}
		return pMessage;
	}

	private static boolean isXml(String pString) {
	  return pString.trim().startsWith("<") && pString.trim().endsWith(">");
	}
	
	public static class XmlUtils {

		public static String formatXml(String xml) {
			return formatter.format(xml, 0);
		}

		public static String formatXml(String xml, int indent) {
			return formatter.format(xml, indent);
		}

        private static class XmlFormatter {
            private int indentNumChars;
            private int lineLength;
            private boolean singleLine;

            public XmlFormatter(int indentNumChars, int lineLength) {
                this.indentNumChars = indentNumChars;
                this.lineLength = lineLength;
            }

            /**
             * Synchronized because the single shared instance keeps singleLine from one call to
             * the next.
             */
            public synchronized String format(String s, int indent) {
                final StringBuilder buf = new StringBuilder();

                for (int pos = 0; pos < s.length(); pos++) {
                    char c = s.charAt(pos);

                    if (c == '<') {
                        // The character after '<' is read without a bounds check, so a trailing
                        // '<' throws here.
                        char next = s.charAt(pos + 1);

                        if (next == '/') { // Closing tag - back up one
                            indent -= indentNumChars;
                        }

                        if (!singleLine) {
                            // Put tag on newline below text node
                            buf.append(buildWhitespace(indent));
                        }

                        if (next != '?' && next != '!' && next != '/') {
                            // <? node is self-contained. <! a comment or CDATA node, </ a closing node
                            indent += indentNumChars;
                        }

                        singleLine = false;
                    }
                    buf.append(c);
                    if (c == '>') {
                        if (s.charAt(pos - 1) == '/') {
                            // self-closing - back up
                            indent -= indentNumChars;
                            buf.append("\n");

                        } else {
                            int i = s.indexOf('<', pos);

                            // With the shared formatter, text of up to 40 characters (80 * 0.5)
                            // stays on the tag's line.
                            if (i > pos + 1) {
                                String text = s.substring(pos + 1, i);

                                if (text.replaceAll("\n", "").length() == 0) {
                                    // Only line breaks - keep them as they are
                                    buf.append(text);

                                } else if (text.length() <= lineLength * 0.5) {
                                    // Short text stays on the same line as the node
                                    buf.append(text);
                                    singleLine = true;

                                } else {
                                    buf.append("\n" + lineWrap(text, lineLength, indent, null) + "\n");
                                }
                                // Continue from the next tag
                                pos = i - 1;
                            } else {
                                buf.append("\n");

                            }
                        }
                    }
                }

                return buf.toString();
            }
        }

		private static String buildWhitespace(int numChars) {
			final StringBuilder buf = new StringBuilder();

			for (int i = 0; i < numChars; i++) {
				buf.append(" ");
			}

			return buf.toString();
		}

		private static String lineWrap(String data, int lineLen, Integer indentLevel, String indentString) {
			if (data == null) {
				return null;
			}

			final StringBuilder buf = new StringBuilder();
			int i = 0, end;

			boolean firstLine = true;
			while (i < data.length()) {
				if (!firstLine) {
					buf.append("\n");

				}
				else {
					firstLine = false;

				}
				// Breaks at the last space or tab within lineLen characters and keeps that
				// whitespace at the end of the line.
				end = i + lineLen;
				if (end > data.length()) {
					// The final chunk takes all remaining characters.
					end = data.length() - 1;
				} else {
					// Break at the last space or tab within the line
					end--;
					while (end > i && data.charAt(end) != ' ' && data.charAt(end) != '\t') {
						end--;
					}
					// No space or tab in the line: break it at full length
					if (end == i) end = i + lineLen - 1;
				}

				buf.append(buildWhitespace(indentLevel));

				if (indentString != null) {
					buf.append(indentString);

				}
				buf.append(data.substring(i, end + 1));
				i = end + 1;

			}
			return buf.toString();
		}

        /**
         * Shared instance: 2-space indent and 80-column wrapping.
         */
        private static XmlFormatter formatter = new XmlFormatter(2, 80);


	}




}
