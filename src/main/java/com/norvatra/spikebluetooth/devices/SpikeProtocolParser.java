/*
 * Reads device text one character at a time through a state machine that keeps its state between
 * parse calls, so sentences split across strings are put back together. A sentence is '$', then
 * content, then '*', then two checksum characters. On the second checksum character the content is
 * checked against an XOR checksum, or accepted when the checksum is "XX", and then sent by its
 * letters to the laser, battery, serial, command-result or boot-loader callback. A '?' seen
 * outside a checksum reports that the device is ready for a command. Malformed or mis-checksummed
 * sentences are dropped with no callback.
 */
package com.norvatra.spikebluetooth.devices;

import android.util.Log;

import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SpikeProtocolParser {
	private static final String TAG = SpikeProtocolParser.class.getSimpleName();
	/**
	 * While true, every character's state change is logged.
	 */
	private static boolean LOG_PARSER_STATE = true;

	/**
	 * This is only the initial capacity: StringBuffer grows, so longer content is kept in full.
	 */
	private static final int MAX_SPIKE_MESSAGE_LENGTH = 256;

	// Used for debugging to identify individual parser instances in logs
	private static int instanceCounter = 0;

	/**
	 * The status digit that comes before the distance in a laser sentence; only 0 gives a real
	 * distance.
	 */
	private static final int LASER_STATUS_OK = 0;
	private static final int LASER_STATUS_NO_READINGS = 1;
	private static final int LASER_STATUS_ERR = 2;

	/**
	 * Kept between parse calls so a partial sentence carries over to the next string.
	 */
	private ParserState currentState;
	/**
	 * A new messageBuffer is made on each '$', so content from a sentence cut off by a new '$' is
	 * thrown away.
	 */
	private StringBuffer messageBuffer;
	private StringBuffer checksumBuffer;
	private final Callbacks callbackListener;

	/**
	 * Each constant picks the next state from one character. In every state but
	 * PARSING_CHECKSUM_2, '$' restarts a sentence and '?' means command readiness, so neither can
	 * appear as content or as a checksum digit.
	 */
	private enum ParserState {
		IDLE {
			@Override
			ParserState nextState(char inChar) {
				if (matchesStartCharacter(inChar)) {
					logParserState("IDLE", "START", inChar);
					return START;
				} else if (matchesCommandCharacter(inChar)) {
					logParserState("IDLE", "START", inChar);
					return WAITING_FOR_COMMAND;
				} else {
					logParserState("IDLE", "IDLE:", inChar);
					// Characters between sentences, such as the CR and LF after a checksum, are
					// ignored here.
					return IDLE;
				}
			}
		},
		START {
			@Override
			ParserState nextState(char inChar) {
				if (matchesStartCharacter(inChar)) {
					logParserState("START", "START", inChar);
					return START;
				} else if (matchesCommandCharacter(inChar)) {
					logParserState("START", "WAITING_FOR_COMMAND", inChar);
					return WAITING_FOR_COMMAND;
				} else {
					logParserState("START", "PARSING_CONTENT", inChar);
					// The first ordinary character after '$' is already content; parse appends it
					// once this state is returned.
					return PARSING_CONTENT;
				}
			}
		},
		PARSING_CONTENT {
			@Override
			ParserState nextState(char inChar) {
				if (matchesStartCharacter(inChar)) {
					logParserState("PARSING_CONTENT", "START", inChar);
					return START;
				} else if (matchesCommandCharacter(inChar)) {
					logParserState("PARSING_CONTENT", "WAITING_FOR_COMMAND", inChar);
					return WAITING_FOR_COMMAND;
				} else if (matchesMessageEndCharacter(inChar)) {
					logParserState("PARSING_CONTENT", "CHECKSUM_START", inChar);
					// Done parsing message
					return CHECKSUM_START;
				} else {
					// Add character to parsed string
					logParserState("PARSING_CONTENT", "PARSING_CONTENT", inChar);
					return PARSING_CONTENT;
				}
			}
		},
		CHECKSUM_START {
			@Override
			ParserState nextState(char inChar) {
				if (matchesStartCharacter(inChar)) {
					logParserState("CHECKSUM_START", "START:", inChar);
					return START;
				} else if (matchesCommandCharacter(inChar)) {
					logParserState("CHECKSUM_START", "WAITING_FOR_COMMAND", inChar);
					return WAITING_FOR_COMMAND;
				} else {
					logParserState("CHECKSUM_START", "PARSING_CHECKSUM_1", inChar);
					// ok: we are parsing the first digit
					return PARSING_CHECKSUM_1;
				}
			}
		},
		PARSING_CHECKSUM_1 {
			@Override
			ParserState nextState(char inChar) {
				if (matchesStartCharacter(inChar)) {
					logParserState("PARSING_CHECKSUM_1", "START", inChar);
					return START;
				} else if (matchesCommandCharacter(inChar)) {
					logParserState("PARSING_CHECKSUM_1", "WAITING_FOR_COMMAND", inChar);
					return WAITING_FOR_COMMAND;
				} else {
					logParserState("PARSING_CHECKSUM_1", "PARSING_CHECKSUM_2", inChar);
					// ok: we are parsing the second digit
					return PARSING_CHECKSUM_2;
				}
			}
		},
		/**
		 * parse resets to IDLE as soon as this state is entered, so this method is not reached
		 * from parse. If called, it returns IDLE for any character.
		 */
		PARSING_CHECKSUM_2 {
			@Override
			ParserState nextState(char inChar) {
				// ok: we are now done and can validate and parse the sentence
				logParserState("PARSING_CHECKSUM_2", "IDLE", inChar);
				return IDLE;
			}
		},
		WAITING_FOR_COMMAND {
			@Override
			ParserState nextState(char inChar) {
				if (matchesStartCharacter(inChar)) {
					logParserState("WAITING_FOR_COMMAND", "START", inChar);
					return START;
				} else if (matchesCommandCharacter(inChar)) {
					logParserState("WAITING_FOR_COMMAND", "WAITING_FOR_COMMAND", inChar);
					return WAITING_FOR_COMMAND;
				} else {
					logParserState("WAITING_FOR_COMMAND", "WAITING_FOR_COMMAND", inChar);
					// Any other character after '?' falls back to IDLE without being stored.
					return IDLE;
				}
			}
		};

		/**
		 * CR and LF are escaped so log lines stay on one line. For example, '$' in IDLE logs "IDLE
		 * -> START: ($) 0x24".
		 */
		private static void logParserState(String from, String to, char inChar) {
			if (LOG_PARSER_STATE) {
				String inCharStr;
				if (inChar == '\n') {
					inCharStr = "\\n";
				} else if (inChar == '\r') {
					inCharStr = "\\r";
				} else {
					inCharStr = String.format(Locale.US, "%c", inChar);
				}
				Log.d(TAG, String.format(Locale.US, "%s -> %s: (%s) 0x%02X", from, to, inCharStr, (int)inChar));
			}
		}

		abstract ParserState nextState(char inChar);

		public boolean matchesStartCharacter(char input) {
			return input == '$';
		}
		public boolean matchesCommandCharacter(char input) {
			return input == '?';
		}
		public boolean matchesMessageEndCharacter(char input) {
			return input == '*';
		}
	}

	/**
	 * Thrown by the parse*Sentence methods and caught in parseSentence, where they only print a
	 * stack trace.
	 */
	public class LaserFormatException extends Exception {}
	public class BatteryFormatException extends Exception {}
	public class SerialFormatException extends Exception {}

	/**
	 * All callbacks run synchronously inside parse, on the thread that called parse.
	 */
	public interface Callbacks {
		void onLaserDistanceParsed(double newDistance);
		void onBatteryLevelParsed(double voltage);
		void onSerialNumberParsed(String serialNumber);
		void onSpikeCommandResult(boolean commandResult);
		void onSpikeCommandReady();
		void onErrorDetected();
		void onFirmwareInitializedAndReady();
		void onBootLoaderReady();
	}

	public SpikeProtocolParser(Callbacks callbackListener) {
		Log.d(TAG, String.format(Locale.US, "SpikeProtocolParser constructor, instance (%d)", ++instanceCounter));
		this.callbackListener = callbackListener;
		currentState = ParserState.IDLE;
	}

	/**
	 * response must not be null. For "$B,1,3.90*XX": '$' makes a new buffer, "B,1,3.90" is
	 * appended, '*' makes the checksum buffer, and "XX" fills it. The second X triggers
	 * validation, and onBatteryLevelParsed(3.9) is called.
	 */
	public void parse(String response) {
		Log.d(TAG, "parse('" + response + "')");
		for (int i = 0; i < response.length(); i++) {
			char inputChar = response.charAt(i);
			currentState = currentState.nextState(inputChar);

			switch (currentState) {
			case START:
				// Do not save start characters in buffer
				messageBuffer = new StringBuffer(MAX_SPIKE_MESSAGE_LENGTH);
				break;

			case PARSING_CONTENT:
				// messageBuffer is never null here, because PARSING_CONTENT can only be reached
				// through START, which creates it.
				messageBuffer.append(inputChar);
				break;

			case CHECKSUM_START:
				// Create the checksum string buffer
				// We can set the length to 2 because we always expect two hex digits
				checksumBuffer = new StringBuffer(2);
				break;

			case PARSING_CHECKSUM_1:
				checksumBuffer.append(inputChar);
				break;

			case PARSING_CHECKSUM_2:
				// The reset to IDLE after validation matters. Without it, the next character would
				// go to PARSING_CHECKSUM_2.nextState and be swallowed, even if it were a '$'.
				checksumBuffer.append(inputChar);
				// We are done parsing the checksum. Validate it!
				validateAndParseSentence(messageBuffer.toString(), checksumBuffer.toString());
				// Leave CHECKSUM_2 state
				currentState = ParserState.IDLE;
				break;

			case WAITING_FOR_COMMAND:
				// Spike is ready to receive a command
				callbackListener.onSpikeCommandReady();
				break;

			default:
				break;
			}
		}
	}

	/**
	 * A sentence whose checksum fails is dropped with no callback.
	 */
	private void validateAndParseSentence(String content, String checksum) {
		if (validateChecksum(content, checksum)) {
			parseSentence(content);
		}
	}

	private boolean validateChecksum(String sentence, String checksum) {
		// Example: for "L,0" this computes 0x4C ^ 0x2C ^ 0x30 = 0x50, which matches a received
		// "50". Hex parsing accepts either letter case.
		int generatedChecksum = generateChecksum(sentence);
		// "XX" skips verification. Otherwise the received chars are parsed as hex. A non-hex
		// value fails validation, so the sentence is dropped.
		try {
			if (checksum.equals("XX") || (generatedChecksum == Long.parseLong(checksum.toString(), 16)) ) {
				return true;
			} else {
				return false;
			}
		} catch (NumberFormatException e) {
			return false;
		}
	}

	// The sentence arrives without its '$' start character and checksum
	private void parseSentence(String sentence) {
		try {
			// Order matters: apart from "SNR" and "BLV" sentences, any sentence containing 'L' is
			// treated as laser, and one containing 'B' as battery. The later branches act only
			// when neither letter is present, or for "SNR" and "BLV" sentences.
			if (sentence.contains("L") && !sentence.contains("SNR") && !sentence.startsWith("BLV")) {
				// Within the laser branch, a sentence with "OK" counts as success and one with
				// only "ERR" as failure.
				if (sentence.contains("OK") || sentence.contains("ERR")){
					boolean commandResult = parseCommandResult(sentence);
					callbackListener.onSpikeCommandResult(commandResult);
				} else {
					double laserDistance = parseLaserSentence(sentence);
					callbackListener.onLaserDistanceParsed(laserDistance);
				}
			} else if (sentence.contains("B") && !sentence.contains("SNR") && !sentence.startsWith("BLV")) {
				double batteryVoltage = parseBatterySentence(sentence);
				callbackListener.onBatteryLevelParsed(batteryVoltage);
			} else if (sentence.contains("SNR")) {
				String serialNumber = parseSerialNumberSentence(sentence);
				callbackListener.onSerialNumberParsed(serialNumber);
			} else if (sentence.startsWith("BLV")) {
				// Boot loader is ready
				callbackListener.onBootLoaderReady();
			} else if (sentence.startsWith("INIT OK")) {
				// Ready to accept laser commands
			} else if (sentence.startsWith("ER")) {
			}
		} catch (LaserFormatException e) {
			// In each catch the sentence produces no callback. "INIT OK" and "ER..." sentences
			// also produce none.
			e.printStackTrace();
		} catch (BatteryFormatException e) {
			e.printStackTrace();
		} catch (SerialFormatException e) {
			e.printStackTrace();
		}
	}
	
	// Determine status of returned command
	public boolean parseCommandResult(String incomingSentence) {
		if (incomingSentence.contains("OK")) {
			return true;
		} else {
			return false;
		}
	}

	public double parseLaserSentence(String incomingSentence) throws LaserFormatException {
		String laserDistance = null;
		
		// match distance
		Pattern p = Pattern.compile("(\\d),(\\d+(\\.\\d+)?)");
		Matcher m = p.matcher(incomingSentence);

		try {
			if (m.find()) {
				int status = Integer.parseInt(m.group(1));
					
				if (status == LASER_STATUS_OK) {
					laserDistance = m.group(2);
					return Double.parseDouble(laserDistance);
				} else {
					// Every status other than 0 gives a distance of 0.0.
					laserDistance = "0.00";
					return Double.parseDouble(laserDistance);
				}
			} else {
				throw new LaserFormatException();
			}
		} catch ( NumberFormatException e) {
			throw new LaserFormatException();
		}
	}

	public double parseBatterySentence(String incomingSentence) throws BatteryFormatException {
		String batteryVoltage = null;
		
		// match sensor number and voltage
		Pattern p = Pattern.compile("(\\d),(\\d+(\\.\\d+)?)");
		Matcher m = p.matcher(incomingSentence);

		try {
			if (m.find()) {
				int sensorNum = Integer.parseInt(m.group(1));
				batteryVoltage = m.group(2);
				return Double.parseDouble(batteryVoltage);
			} else {
				throw new BatteryFormatException();
			}
		} catch ( NumberFormatException e) {
			throw new BatteryFormatException();
		}
	}
	
	public String parseSerialNumberSentence(String incomingSentence) throws SerialFormatException {
		// \w+ stops at the first non-word character, so "SNR,AB12-3" gives "AB12".
		Pattern p = Pattern.compile("SNR,(\\w+)");
		Matcher m = p.matcher(incomingSentence);
		
		if (m.find()) {			
			return m.group(1);
		} else {
			throw new SerialFormatException();
		}
	}
	
	// XOR of all characters in the sentence
	public int generateChecksum(String sentence) {
		// The result is the XOR of every character's code. Example: "L,1" gives 0x4C ^ 0x2C ^ 0x31
		// = 0x51, and an empty sentence gives 0.
		int checksum = 0x00;
		for (char c: sentence.toCharArray()) {
			checksum ^= c;
		}
		return checksum;
	}	
}
