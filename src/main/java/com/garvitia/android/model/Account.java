/*
 * Holds one account as Gson reads it back from the stored last login. The capitalized field names
 * are matched to the JSON keys, so renaming a field stops it from being filled.
 */
package com.garvitia.android.model;

// Field names are the JSON names (Gson) of the stored last login "loginLastCheck6675s2".
public class Account {
    private String Id;
    private String Token;
    private String Username;
    private String Password;
    /**
     * The Is* values are kept as ints, as in the stored JSON, not booleans; a key missing from the
     * JSON leaves the value at 0.
     */
    private int IsPlayNow;
    private int IsSecured;
    private int IsBoundToGarvitia;
    private int IsBoundToFacebook;
    private int IsBoundToGoogle;
    private String Name;
    private String Email;
    private String Country;
    private String PhoneNumber;
    private String Birthdate;
    private String Gender;
    private String SecretQuestion;
    private String SecretAnswer;

    public String getId() { return Id; }
    public String getToken() { return Token; }
    public String getUsername() { return Username; }
    public String getPassword() { return Password; }
    /**
     * This is the only setter. Every other field changes only when the whole object is read again
     * from JSON.
     */
    public void setPassword(String aPassword) { Password = aPassword; }
    public int getIsPlayNow() { return IsPlayNow; }
    public int getIsSecured() { return IsSecured; }
    public int getIsBoundToGarvitia() { return IsBoundToGarvitia; }
    public int getIsBoundToFacebook() { return IsBoundToFacebook; }
    public int getIsBoundToGoogle() { return IsBoundToGoogle; }
    public String getName() { return Name; }
    public String getEmail() { return Email; }
    public String getCountry() { return Country; }
    public String getPhoneNumber() { return PhoneNumber; }
    public String getBirthdate() { return Birthdate; }
    public String getGender() { return Gender; }
    public String getSecretQuestion() { return SecretQuestion; }
    public String getSecretAnswer() { return SecretAnswer; }
}
