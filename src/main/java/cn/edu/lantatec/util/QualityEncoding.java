package cn.edu.lantatec.util;

/**
 * Convert QualityScore Encodings into each other
 * 
 */
public class QualityEncoding {

    /**
     * These are the type codes taken by QualityConvert.
     */
    public static final int SANGER = 0;
    public static final int SOLEXA = 1;
    public static final int ILLUMINA_1_3 = 2;
    public static final int ILLUMINA_1_5 = 3;
    
    /**
     * These ASCII offsets map a raw score to its character: Sanger 'I' is 73 - 33 = 40.
     */
    public static final int SANGER_ENCODING_OFFSET = 33;
    public static final int ILLUMINA_ENCODING_OFFSET = 64;
    
    /**
     * Convert quality score encoded with Sanger Phred to
     * the original probability ranged from 0 to 1.
     */
    public static double convertSangerPhredToProbability(int scoreWithoutOffset) 
                throws IllegalArgumentException{
        if (scoreWithoutOffset < 0) {
            throw new IllegalArgumentException("Invalid encoding chars!");
        }
        // The Phred score is turned into an error probability: 20 gives 10^(-2) = 0.01.
        return (Math.pow(10, ((double) scoreWithoutOffset / -10)));
    }
    
    /**
     * Convert quality score encoded with old version illunmina Phred to
     * the original probability ranged from 0 to 1. 
     */
    public static double convertOldIlluminaPhredToProbability(int scoreWithoutOffset) 
        throws IllegalArgumentException{
      if (scoreWithoutOffset < 0) {
            throw new IllegalArgumentException("Invalid encoding chars!");
      }

      // The inverse of the Solexa odds scale: q gives odds 10^(-q/10) and p = odds / (1 + odds),
      // so 10 gives 0.1 / 1.1. Zero gives probability 0.5.
      double odds = Math.pow(10, ((double) scoreWithoutOffset / -10));
      return odds / (1 + odds);
    }
    
    /**
     * Convert the score probability to Sanger Phred format.
     */
    public static int convertProbabilityToSangerPhred(double probability) 
                throws IllegalArgumentException{
        if (probability < 0) {
            throw new IllegalArgumentException("Invalid encoding chars!");
        }
        // A probability of 0 gives infinity from log10, which the int cast clamps to
        // Integer.MAX_VALUE.
        return (int) Math.round(-10 * Math.log10(probability));
    }
    
    /**
     * Convert the score probability to outdated
     * Illumina Phred format.
     */
    public static int convertProbabilityToOldIlluminaPhred(double probability) 
        throws IllegalArgumentException{
      if (probability < 0) {
            throw new IllegalArgumentException("Invalid encoding chars!");
        }
        
      // This is the odds form used for the Solexa scale: 0.01 gives round(-10*log10(0.0101)) = 20.
      // A probability of 1 divides by zero.
      return (int) Math.round(-10 * Math.log10(probability / (1 - probability)));
    }
    
    /**
     * Convert quality score char from input quality encoding
     * to output quality encoding.
     * 
     * Valid encoding type include QualityEncoding.SANGER, QualityEncoding.SOLEXA,
     * QualityEncoding.ILLUMINA_1_3 and QualityEncoding.ILLUMINA_1_5.
     */
    public static char QualityConvert(char score, int inputType, int outputType) 
            throws IllegalArgumentException{
      double inputProbability;
      char output;
      int finalScore;

      // '!' (33) is the lowest printable quality character; the per-type offsets below can still
      // give negative scores and so throw.
      if (score < '!') {
            throw new IllegalArgumentException(
                "Unknown encodings with chars < 33 (Yours was "+score+")");
      }
      
      // Unmatched output types fall through to the next input block.
      switch(inputType){
          // Sanger to Sanger keeps the character as it is.
          case SANGER:
              finalScore = score - SANGER_ENCODING_OFFSET;
              inputProbability = convertSangerPhredToProbability(finalScore);
              
              switch(outputType){
                  case SANGER:
                      return score;

                  case SOLEXA:
                      finalScore = convertProbabilityToOldIlluminaPhred(inputProbability);
                      output = (char) (finalScore + ILLUMINA_ENCODING_OFFSET);
                      return output;
                      
                  case ILLUMINA_1_3:
                      finalScore = convertProbabilityToSangerPhred(inputProbability);
                      output = (char) (finalScore + ILLUMINA_ENCODING_OFFSET);
                      return output;
                    
                  // 1.3 and 1.5 share the Phred scale and the offset 64, so they are encoded the
                  // same way.
                  case ILLUMINA_1_5:
                      finalScore = convertProbabilityToSangerPhred(inputProbability);
                      output = (char) (finalScore + ILLUMINA_ENCODING_OFFSET);
                      return output;
              }
                  
          // An unmatched output here falls through to the Illumina block.
          case SOLEXA:
              finalScore = score - ILLUMINA_ENCODING_OFFSET;
              inputProbability = convertOldIlluminaPhredToProbability(finalScore);
              
              switch(outputType){
                  case SOLEXA:
                      return score;

                  case SANGER:
                      finalScore = convertProbabilityToSangerPhred(inputProbability);
                      output = (char) (finalScore + SANGER_ENCODING_OFFSET);
                      return output;
                      
                  case ILLUMINA_1_3:
                      finalScore = convertProbabilityToSangerPhred(inputProbability);
                      output = (char) (finalScore + ILLUMINA_ENCODING_OFFSET);
                      return output;
                    
                  case ILLUMINA_1_5:
                      finalScore = convertProbabilityToSangerPhred(inputProbability);
                      output = (char) (finalScore + ILLUMINA_ENCODING_OFFSET);
                      return output;
              }

          // Solexa to Solexa keeps the character as it is, above.
          case ILLUMINA_1_3:
          case ILLUMINA_1_5:
              finalScore = score - ILLUMINA_ENCODING_OFFSET;
              inputProbability = convertSangerPhredToProbability(finalScore);
              
              switch(outputType){
                  case SANGER:
                      finalScore = convertProbabilityToSangerPhred(inputProbability);
                      output = (char) (finalScore + SANGER_ENCODING_OFFSET);
                      return output;
                      
                  case SOLEXA:
                      finalScore = convertProbabilityToOldIlluminaPhred(inputProbability);
                      output = (char) (finalScore + ILLUMINA_ENCODING_OFFSET);
                      return output;
                      
                  case ILLUMINA_1_3:
                      finalScore = convertProbabilityToSangerPhred(inputProbability);
                      output = (char) (finalScore + ILLUMINA_ENCODING_OFFSET);
                      return output;
                    
                  case ILLUMINA_1_5:
                      finalScore = convertProbabilityToSangerPhred(inputProbability);
                      output = (char) (finalScore + ILLUMINA_ENCODING_OFFSET);
                      return output;
              }
      }

      // This is only reached when no input block returned a value.
      throw new IllegalArgumentException("Unknown quality score type!");
    }
    
    /**
     * Convert quality score from inputType probability to 
     * outputType quality scores.
     * 
     * Valid encoding type include QualityEncoding.SANGER, QualityEncoding.SOLEXA,
     * QualityEncoding.ILLUMINA_1_3 and QualityEncoding.ILLUMINA_1_5.
     */
    public static String QualityConvert(final String score, 
        final int inputType, final int outputType) {

        // Same types skip all per-character checks, so invalid characters pass through untouched.
        if(inputType == outputType){
            return score;
        }
        
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < score.length(); i++) {
            char eachChar = score.charAt(i);
            // Any bad character throws, and the whole string is abandoned.
            eachChar = QualityConvert(eachChar, inputType, outputType);
            sb.append(eachChar);
        }
        return sb.toString();
    }
}
