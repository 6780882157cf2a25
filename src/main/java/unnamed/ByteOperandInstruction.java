package unnamed;

import multime.MultiME;

/**
 * Instruction whose operands all fit a byte (0..127); IntOperandInstruction keeps larger ones.
 */
public final class ByteOperandInstruction extends Instruction {
	public byte[] operands;

	static {
		MultiME.classLoaded("ByteOperandInstruction");
	}

	public ByteOperandInstruction(byte opcode, int[] values) {
		super(opcode);
		operands = new byte[values.length];
		for (int i = 0; i < values.length; i++) {
			operands[i] = (byte) values[i];
		}
	}

	public final int operandAt(int i) {
		return operands[i];
	}

	public final byte opcodeAt(int i) {
		return operands[i];
	}

	/** As IntOperandInstruction.describe: for opcode 16 the second operand is printed as its name. */
	public final String describe(String[] names) {
		StringBuffer buffer = new StringBuffer();
		buffer.append("[").append(OPCODE_NAMES[opcode]);
		for (int i = 0; i < operands.length; i++) {
			buffer.append(" ");
			if (opcode == 16 && i == 1) {
				buffer.append(names[operands[i]]);
			} else {
				buffer.append(operands[i]);
			}
		}
		buffer.append("]");
		return buffer.toString();
	}

	public static void staticClinitSuperClone() {
		MultiME.classLoaded("ByteOperandInstruction");
	}

	public static void staticSuperCleaningRoutine() {
	}
}
