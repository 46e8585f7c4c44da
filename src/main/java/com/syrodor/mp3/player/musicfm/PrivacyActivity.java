/*
 * Displays a fixed privacy policy in a single TextView. The text is kept as an HTML fragment in a
 * field and converted with Html.fromHtml in onCreate, so the only markup that shapes the layout is
 * the <br/> tags. Nothing is loaded from the network or from string resources, so any change to
 * the wording means editing the literal. PlayerActivity opens this screen from its overflow
 * dialog.
 */
package com.syrodor.mp3.player.musicfm;

import android.os.Bundle;
import android.text.Html;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Extends AppCompatActivity directly, and unlike the other two screens it makes no attachBanner
 * call and registers no player listeners.
 */
public class PrivacyActivity extends AppCompatActivity {

  /**
   * During HTML parsing the "\n" characters count as ordinary whitespace and collapse into a
   * space, so only <br/> starts a new line. Lines that end with "\n" alone, such as the items
   * under the location data definition, run on into the next sentence when rendered. Headings are
   * plain uppercase or title-case lines followed by <br/> and get no bold styling. When editing,
   * keep a <br/> wherever a break is wanted, and write any literal less-than sign or ampersand as
   * an entity, because the parser would otherwise treat it as markup. Curly quotes pass through
   * unchanged.
   */
  public String privacyText = "ACME SOUND LLC (“us”, “we”, or “our”) operates the ACME SOUND LLC mobile application (the “Service”).<br/>\n" +
      "This page informs you of our policies regarding the collection, use, and disclosure of personal data when you use our Service and the choices you have associated with that data.\n" +
      "We use your data to provide and improve the Service. By using the Service, you agree to the collection and use of information in accordance with this policy. Unless otherwise defined in this Privacy Policy, terms used in this Privacy Policy have the same meanings as in our Terms and Conditions.\n" +
      "THE INFORMATION WE COLLECT AND HOW WE COLLECT IT<br/>\n" +
      "\n" +
      "\n" +
      "In providing our services, we collect, store and use the following Information relating to you:<br/>\n" +
      "“Information” is Personal Information and Non-Personal Information;<br/>\n" +
      "“Personal Information” is any information or combination of information that relates to you, and can be used to identify you. Personal Information may include the following:<br/>\n" +
      "\n" +
      "information which you make available to our services as you use them, including Shared Information you make available to others through our services and information you store using our services;information we collect as you use our services, such as certain Location Data<br/>\n" +
      "“Photos/Media/Files” is information that we collect to get your local songs to show in to our app.<br/>\n" +
      "“Location Data” is information that we collect regarding your location (when you use a location-enabled service) to show you relevant songs according to your country, including:\n" +
      "the location of your device when you use our services, such as from the GPS, Wi-Fi\n" +
      "the IP address of the device or internet service you use to access our services,\n" +
      "“Non-Personal Information” is any information that relates to you but from which it is not practicable to directly or indirectly identify you, including Personal Information in aggregated, anonymized or pseudonymised form.<br/>\n" +
      "“Shared Information” is information about you or relating to you that is voluntarily shared on our services. Shared Information also includes information about you (including Location Data).<br/>\n" +
      "\n" +
      "\n" +
      "HOW WE USE YOUR INFORMATION<br/>\n" +
      "\n" +
      "\n" +
      "We may use your Information for any of the following purposes:<br/>\n" +
      "to provide our services to you;<br/>\n" +
      "for customer service, security, fraud-detection, archival and backup purposes in connection with the provision of our services;<br/>\n" +
      "to provide you with advertising (as discussed in more detail under the “Advertising” section below);<br/>\n" +
      "to better understand how you access and use our services, for the purposes of trying to improve our services and to respond to customer desires and preferences, including language and location customization, personalized help and instructions, or other responses to your and other customers’ usage of our services;\n" +
      "to help us develop our new services and improve our existing services;<br/>\n" +
      "to assess the effectiveness of and improve advertising and other marketing and promotional activities on or in connection with our services;<br/>\n" +
      "for the purposes of software verification or administering software upgrades;<br/>\n" +
      "        and to allow you to participate in surveys and other activities about our products and services.<br/>\n" +
      "\n" +
      "\n" +
      "Please note that for the purposes of seeking to provide our users with a better experience, to improve our services or otherwise where you have consented, Personal Information collected through one of our services may, subject to user privacy controls (where available), be used by our other services (including in an aggregated or individualized manner).<br/>\n" +
      "For example, Personal Information collected during your use of one of our services may be used to suggest particular content that can be made available to you on another service or be used to try to present more relevant advertising to you in another service. You may also from time to time ask us to migrate or export your Personal Information contained in one of our services to another of our services, where such migration option is available.<br/>\n" +
      "If any of your Personal Information comprises Your Content (as defined in the Terms of Service), we and our affiliate companies may (subject to this Privacy Policy) use such Personal Information in accordance with the “Your Content” section of the Terms of Service.<br/>\n" +
      "Our service-specific privacy guidance may more particularly describe how we use Personal Information within the relevant services.<br/>\n" +
      "As noted under the \"Use of your device by our services\" section in the Terms of Service, we may require access to or use of your Personal Information within your device in order to provide our services to you. Any Personal Information that we use or access within your device will be treated in accordance with this Privacy Policy and the Terms of Service.<br/>\n" +
      "\n" +
      "\n" +
      "Changes to This Privacy Policy<br/>\n" +
      "\n" +
      "\n" +
      "We may update our Privacy Policy from time to time. We will notify you of any changes by posting the new Privacy Policy on this page.<br/>\n" +
      "\n" +
      "\n" +
      "We will let you know via email and/or a prominent notice on our Service, prior to the change becoming effective and update the “effective date” at the top of this Privacy Policy.<br/>\n" +
      "\n" +
      "\n" +
      "You are advised to review this Privacy Policy periodically for any changes. Changes to this Privacy Policy are effective when they are posted on this page.";

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_privacy);

    // The layout set on the line above must contain R.id.privacy; otherwise findViewById returns
    // null and setText throws.
    TextView privacy = findViewById(R.id.privacy);
    // The Spanned result keeps the <br/> breaks as line breaks. The text is set once here and
    // never updated afterwards.
    privacy.setText(Html.fromHtml(privacyText));
  }
}
