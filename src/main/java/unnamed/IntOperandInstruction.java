/*
 * Instruction with an array of int operands, read back as ints or bytes and turned into bracketed
 * text by describe().
 */
package unnamed;

import multime.MultiME;

public final class IntOperandInstruction extends Instruction {
  public int[] values;

  static {
    MultiME.classLoaded("IntOperandInstruction");
  }

  public IntOperandInstruction(byte opcode, int[] operands) {
    super(opcode);
    values = operands;
  }

  public final int operandAt(int i) {
    return values[i];
  }

  public final byte opcodeAt(int i) {
    // The cast keeps the low 8 bits, so an operand of 300 reads as 44.
    return (byte) values[i];
  }

  public final String describe(String[] names) {
    StringBuffer buffer = new StringBuffer();
    buffer.append("[").append(OPCODE_NAMES[opcode]);
    // With no operands the text is just the opcode name, such as "[NAME]".
    if (values != null) {
      for (int i = 0; i < values.length; i++) {
        buffer.append(" ");
        // For opcode 16 the second operand is an index into names and prints that name.
        if (opcode == 16 && i == 1) {
          buffer.append(names[values[i]]);
        } else {
          buffer.append(values[i]);
        }
      }

    }
    buffer.append("]");
    return buffer.toString();
  }

  // repeats the static initialisation
  public static void staticClinitSuperClone() {
    MultiME.classLoaded("IntOperandInstruction");
  }

  public static void staticSuperCleaningRoutine() {}
}
