package unnamed;

/**
 * A class for doing Unicode case folding.
 */
public class CaseFolding {
  
  /**
   * Lookup table mapping characters to their lower case form.
   */
  public static char[] lowerCase = new char[65536];
  
  /**
   * Lookup table mapping lower case characters back to a canonical variant.
   */
  public static char[] canonical = new char[65536];
  
  /**
   * Check if a character is canonical, that is, if it equals the
   * canonical variant of its lower case form.
   *
   * @param ch  Character to test
   * @return Boolean indicating if the character is canonical.
   */
  public static boolean isCanonical(char ch) {
    return ch == canonical[lowerCase[ch]];
  }
  
  /**
   * Map each character of a string to its canonical variant.
   * (Use for matching only.)
   *
   * @param str  String to case fold.
   * @return A case folded copy of str.
   */
  public static String canonicalize(String str) {
    char [] newStr = new char [str.length()];
    for (int i = 0; i < newStr.length; i++)
      newStr[i] = canonical[lowerCase[str.charAt(i)]];
    return new String(newStr);
  }
  
  /**
   * Convert a string to its Unicode lower case equivalent.
   *
   * @param str  String to case fold.
   * @return A case folded copy of str.
   */
  public static String toLowerString(String str) {
    char [] newStr = new char [str.length()];
    for (int i = 0; i < newStr.length; i++)
      newStr[i] = lowerCase[str.charAt(i)];
    return new String(newStr);
  }
  
  /**
   * Get the Unicode case-folded version of a character.
   *
   * @param ch  Character to get lower case form for.
   * @return Lower case equivalent for ch.
   */
  public static char toLowerChar(char ch) {
    return lowerCase[ch];
  }
  
  static {
    // initialize lower case mapping
    for (int i = 0; i <= 65535; i++)
      lowerCase[i] = Character.toLowerCase((char)i);
    // minimize mapping.
    for (int i = 0; i <= 65535; i++) {
      char mapping = lowerCase[i], lower = lowerCase[mapping];
      if (lower != mapping) {
        if (mapping > i)
          lowerCase[mapping] = mapping;
        else
          lowerCase[i] = lower;
      }
    }
    // set default canonical character
    for (int i = 0; i <= 65535; i++)
      canonical[i] = (char)i;
    // build canonical character table (minimized)
    for (int i = 0; i <= 65535; i++) {
      char mapping = lowerCase[i], lower = canonical[mapping];
      if (mapping != i && lower == mapping)
        canonical[mapping] = (char)i;
    }
  }
  
  
  static {
    // additional case mappings
    lowerCase[422] = 640;
    lowerCase[502] = 405;
    lowerCase[503] = 447;
    lowerCase[504] = 505;
    lowerCase[536] = 537;
    lowerCase[538] = 539;
    lowerCase[540] = 541;
    lowerCase[542] = 543;
    lowerCase[546] = 547;
    lowerCase[548] = 549;
    lowerCase[550] = 551;
    lowerCase[552] = 553;
    lowerCase[554] = 555;
    lowerCase[556] = 557;
    lowerCase[558] = 559;
    lowerCase[560] = 561;
    lowerCase[562] = 563;
    lowerCase[629] = 629;
    lowerCase[986] = 987;
    lowerCase[988] = 989;
    lowerCase[990] = 991;
    lowerCase[992] = 993;
    lowerCase[1024] = 1104;
    lowerCase[1037] = 1117;
    lowerCase[1164] = 1165;
    lowerCase[1166] = 1167;
    lowerCase[1260] = 1261;
    lowerCase[4256] = 4256;
    lowerCase[4257] = 4257;
    lowerCase[4258] = 4258;
    lowerCase[4259] = 4259;
    lowerCase[4260] = 4260;
    lowerCase[4261] = 4261;
    lowerCase[4262] = 4262;
    lowerCase[4263] = 4263;
    lowerCase[4264] = 4264;
    lowerCase[4265] = 4265;
    lowerCase[4266] = 4266;
    lowerCase[4267] = 4267;
    lowerCase[4268] = 4268;
    lowerCase[4269] = 4269;
    lowerCase[4270] = 4270;
    lowerCase[4271] = 4271;
    lowerCase[4272] = 4272;
    lowerCase[4273] = 4273;
    lowerCase[4274] = 4274;
    lowerCase[4275] = 4275;
    lowerCase[4276] = 4276;
    lowerCase[4277] = 4277;
    lowerCase[4278] = 4278;
    lowerCase[4279] = 4279;
    lowerCase[4280] = 4280;
    lowerCase[4281] = 4281;
    lowerCase[4282] = 4282;
    lowerCase[4283] = 4283;
    lowerCase[4284] = 4284;
    lowerCase[4285] = 4285;
    lowerCase[4286] = 4286;
    lowerCase[4287] = 4287;
    lowerCase[4288] = 4288;
    lowerCase[4289] = 4289;
    lowerCase[4290] = 4290;
    lowerCase[4291] = 4291;
    lowerCase[4292] = 4292;
    lowerCase[4293] = 4293;
    lowerCase[8486] = 969;
    lowerCase[8490] = 107;
    lowerCase[8491] = 229;
    // build the canonical mapping
    canonical[181] = 181;
    canonical[405] = 502;
    canonical[447] = 503;
    canonical[505] = 504;
    canonical[537] = 536;
    canonical[539] = 538;
    canonical[541] = 540;
    canonical[543] = 542;
    canonical[547] = 546;
    canonical[549] = 548;
    canonical[551] = 550;
    canonical[553] = 552;
    canonical[555] = 554;
    canonical[557] = 556;
    canonical[559] = 558;
    canonical[561] = 560;
    canonical[563] = 562;
    canonical[629] = 415;
    canonical[640] = 422;
    canonical[837] = 837;
    canonical[987] = 986;
    canonical[989] = 988;
    canonical[991] = 990;
    canonical[993] = 992;
    canonical[1010] = 1010;
    canonical[1104] = 1024;
    canonical[1117] = 1037;
    canonical[1165] = 1164;
    canonical[1167] = 1166;
    canonical[1261] = 1260;
    canonical[4304] = 4304;
    canonical[4305] = 4305;
    canonical[4306] = 4306;
    canonical[4307] = 4307;
    canonical[4308] = 4308;
    canonical[4309] = 4309;
    canonical[4310] = 4310;
    canonical[4311] = 4311;
    canonical[4312] = 4312;
    canonical[4313] = 4313;
    canonical[4314] = 4314;
    canonical[4315] = 4315;
    canonical[4316] = 4316;
    canonical[4317] = 4317;
    canonical[4318] = 4318;
    canonical[4319] = 4319;
    canonical[4320] = 4320;
    canonical[4321] = 4321;
    canonical[4322] = 4322;
    canonical[4323] = 4323;
    canonical[4324] = 4324;
    canonical[4325] = 4325;
    canonical[4326] = 4326;
    canonical[4327] = 4327;
    canonical[4328] = 4328;
    canonical[4329] = 4329;
    canonical[4330] = 4330;
    canonical[4331] = 4331;
    canonical[4332] = 4332;
    canonical[4333] = 4333;
    canonical[4334] = 4334;
    canonical[4335] = 4335;
    canonical[4336] = 4336;
    canonical[4337] = 4337;
    canonical[4338] = 4338;
    canonical[4339] = 4339;
    canonical[4340] = 4340;
    canonical[4341] = 4341;
    canonical[8126] = 8126;
  }
  
}
