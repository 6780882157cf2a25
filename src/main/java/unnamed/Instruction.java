/*
 * Holds one opcode of a small bytecode and decodes instructions from a stream: an opcode byte, an
 * operand count byte, then that many operands read by DataIO.readOperand. A count of 0 gives a
 * plain Instruction, whose accessors return 0 for every index. Otherwise all operands go into a
 * ByteOperandInstruction, or into an IntOperandInstruction when any of them is above 127. describe
 * prints the mnemonic from OPCODE_NAMES, indexed by the opcode.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;

import multime.MultiME;

public class Instruction {
	
	public byte opcode;
	
	static {
		MultiME.classLoaded("Instruction");
	}
	
	/**
	 * Index is the opcode: END is 0, ADD 4, JE 33, LBLTOINT 53; 54 entries in all.
	 */
	public static String[] OPCODE_NAMES = new String[] {
		"END",
		"PUSH",
		"POP",
		"POPCONT",
		
		"ADD",
		"SUB",
		"MUL",
		"DIV",
		"MOD",
		"LSH",
		"RSH",
		"AND",
		"OR",
		"XOR",
		"NOT",
		
		"MOVINT",
		"MOVSTR",
		"SWAPINT",
		"SWAPSTR",
		"COPYINT",
		"COPYSTR",
		
		"LOADINTVAR",
		"SAVEINTVAR",
		"LOADSTRVAR",
		"SAVESTRVAR",
		
		"LOADINTID",
		"SAVEINTID",
		"LOADSTRID",
		"SAVESTRID",
		"LOADINTIDX",
		"SAVEINTIDX",
		"LOADSTRIDX",
		"SAVESTRIDX",

		"JE",
		"JNE",
		"JL",
		"JLE",
		"JG",
		"JGE",
		"JMP",

		"SLEEP",
		"CALL",
		"RET",
		
		"CALLNATIVE",
		"TOSTR",
		"TOINT",
		"STRLEN",
		"STRCMP",
		"SUBSTR",
		"STRCAT",
		"STRREPLACE",
				
		"WAIT",
		"OPENTHREAD",
		"LBLTOINT"
	};

	public Instruction(byte opcode) {
		this.opcode = opcode;
	}

	/**
	 * Always 0 here, for any index.
	 */
	public byte opcodeAt(int i) {
		return 0;
	}
	
	public int operandAt(int i) {
		return 0;
	}
	
	public static Instruction read(InputStream in) throws IOException {
		byte opcode = (byte) in.read();
		boolean hasBigOperands = false;
		
		int cnt;
		// The second byte is the operand count; 0 ends the instruction with no operands.
		if ((cnt = in.read()) == 0) {
			return new Instruction(opcode);
		}
		
		int[] operands = new int[cnt];
		for (int i = 0; i < cnt; i++) {
			operands[i] = DataIO.readOperand(in);
			// One operand of 200 among others of 5 sends all of them to the int form; operands up
			// to 127 keep the byte form.
			if (operands[i] > 127) hasBigOperands = true;
		}
					
		if (hasBigOperands) {
			// operands above 127 don't fit a signed byte, so they're kept as ints
			return new IntOperandInstruction(opcode, operands);
		} else {			
			return new ByteOperandInstruction(opcode, operands);
		}
	}

	/**
	 * The opcode must be 0 to 53, or the array lookup throws.
	 */
	public String describe(String[] names) {
		StringBuffer sb = new StringBuffer();
		// Prints only the opcode name; names is unused here.
		sb.append("[").append(OPCODE_NAMES[opcode]).append("]");
		
		return sb.toString();
	}
	
	/**
	 * Reports the class and rebuilds the mnemonic table exactly as the static initialiser does.
	 */
	public static void staticClinitSuperClone() {
		MultiME.classLoaded("Instruction");
		OPCODE_NAMES = new String[] {
			"END",
			"PUSH",
			"POP",
			"POPCONT",
			
			"ADD",
			"SUB",
			"MUL",
			"DIV",
			"MOD",
			"LSH",
			"RSH",
			"AND",
			"OR",
			"XOR",
			"NOT",
			
			"MOVINT",
			"MOVSTR",
			"SWAPINT",
			"SWAPSTR",
			"COPYINT",
			"COPYSTR",
			
			"LOADINTVAR",
			"SAVEINTVAR",
			"LOADSTRVAR",
			"SAVESTRVAR",
			
			"LOADINTID",
			"SAVEINTID",
			"LOADSTRID",
			"SAVESTRID",
			"LOADINTIDX",
			"SAVEINTIDX",
			"LOADSTRIDX",
			"SAVESTRIDX",

			"JE",
			"JNE",
			"JL",
			"JLE",
			"JG",
			"JGE",
			"JMP",

			"SLEEP",
			"CALL",
			"RET",
			
			"CALLNATIVE",
			"TOSTR",
			"TOINT",
			"STRLEN",
			"STRCMP",
			"SUBSTR",
			"STRCAT",
			"STRREPLACE",
					
			"WAIT",
			"OPENTHREAD",
			"LBLTOINT"
		};
	}
	
	public static void staticSuperCleaningRoutine() {}
}
