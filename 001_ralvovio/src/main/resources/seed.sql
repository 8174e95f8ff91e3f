-- First data of the PERSISTENCE database: the settings rows, the roles, one hospital and the first
-- administrator (user admin, password admin). Run once the schema exists; rows already there stay.
INSERT INTO emdt_properties (property_key, property_value, property_description) VALUES
  ('webapp.smtp.host', 'localhost', 'SMTP server'),
  ('webapp.smtp.port', '3025', 'SMTP port'),
  ('webapp.smtp.protocol', 'smtp', 'SMTP protocol'),
  ('webapp.smtp.authentication', 'false', 'SMTP authentication'),
  ('webapp.email.from', 'emdt@localhost', 'Sender of the mails'),
  ('emdt_login_Screen_Message', 'Welcome. Support: support@emdt.local', 'Message on the login screen')
ON CONFLICT (property_key) DO NOTHING;

INSERT INTO roles (role_value, role_description, role_enabled) VALUES
  ('ROLE_ADMIN', 'Administrator', true),
  ('ROLE_EMDT', 'eMDT user', true),
  ('ROLE_MEETINGS', 'Meetings', true),
  ('ROLE_MEETING_ADMIN', 'Meeting administrator', true),
  ('ROLE_MANAGEMENT', 'Management', true),
  ('ROLE_REFERRAL', 'Referrals', true),
  ('ROLE_REFERRAL_SUPERVISOR', 'Referral supervisor', true),
  ('ROLE_RECEIVE_REFERRAL', 'Receives referrals', true),
  ('ROLE_NMDT_COORD', 'National MDT coordinator', true),
  ('ROLE_NMDM_SUBMITTER', 'National MDT submitter', true),
  ('ROLE_ACCESS_ALL_PATIENTS', 'Access to all patients', true),
  ('ROLE_CALENDAR', 'Calendar', true),
  ('ROLE_WEBSERVICE', 'Web services', true)
ON CONFLICT (role_value) DO NOTHING;

INSERT INTO hospitals (hospital_name, hospital_code, hospital_description, hospital_iscentralhub, hospital_isvirtualhospital, creation_date, modified_date)
SELECT 'Local Hospital', 'LOCAL', 'This hospital', true, false, now(), now()
WHERE NOT EXISTS (SELECT 1 FROM hospitals WHERE hospital_code = 'LOCAL');

INSERT INTO users (user_username, user_password, user_email, user_forename, user_surname, user_accountnonexpired,
                   user_accountnonlocked, user_credentialsnonexpired, user_enabled, user_deleted, user_enforcestrongpassword,
                   user_passwordcanexpire, user_ldapuser, hospital_id, user_creationdate, user_modifieddate, user_guid)
SELECT 'admin', '$e0801$VRZzpISczMqGEbEOcBzitBttLxw2SDf0QoywZ5KS9t9RrDKZ/R5RbEgLwZQgvZVWZPZIt/vqFMNGE6rk+ty7Zg==$+/On/Zw+B2jgVD2cx5/DGrtqRSCP5gZN1g2JLW3orFY=',
       'admin@localhost', 'System', 'Administrator', true, true, true, true, false, false, false, false,
       (SELECT hospital_id FROM hospitals WHERE hospital_code = 'LOCAL'), now(), now(), md5('admin')
WHERE NOT EXISTS (SELECT 1 FROM users WHERE user_username = 'admin');

INSERT INTO user_roles (user_id, role_id)
SELECT u.user_id, r.role_id FROM users u, roles r
WHERE u.user_username = 'admin' AND NOT EXISTS (SELECT 1 FROM user_roles ur WHERE ur.user_id = u.user_id AND ur.role_id = r.role_id);

-- services area: the web-service account (webservice / webservice) that the clients of the other
-- eMDT server and of the demographics service log in with (webapp.properties); this hospital's
-- password and address for hospital-to-hospital referrals (host_name = host:port/context of its
-- server, queue_name = its referral service under /webservices/); and the peer hospital PEER,
-- which is this same program on this machine and so shares the password.
INSERT INTO users (user_username, user_password, user_email, user_forename, user_surname, user_accountnonexpired,
                   user_accountnonlocked, user_credentialsnonexpired, user_enabled, user_deleted, user_enforcestrongpassword,
                   user_passwordcanexpire, user_ldapuser, hospital_id, user_creationdate, user_modifieddate, user_guid)
SELECT 'webservice', '$e0801$FDWeNq6D4BKQSsuDPXgqjPkXEqXtuq2Yz+dZQQnRfrpO1Z2xu4v0c4gSF5nK3p4s0NYKZSFl6TkOHH4YKJKm8w==$ng1zRgqZqLcwgji0NsN3B3RIXf+joGrntgYxTyPaxR0=',
       'webservice@localhost', 'Web', 'Service', true, true, true, true, false, false, false, false,
       (SELECT hospital_id FROM hospitals WHERE hospital_code = 'LOCAL'), now(), now(), md5('webservice')
WHERE NOT EXISTS (SELECT 1 FROM users WHERE user_username = 'webservice');

INSERT INTO user_roles (user_id, role_id)
SELECT u.user_id, r.role_id FROM users u, roles r
WHERE u.user_username = 'webservice' AND r.role_value = 'ROLE_WEBSERVICE'
  AND NOT EXISTS (SELECT 1 FROM user_roles ur WHERE ur.user_id = u.user_id AND ur.role_id = r.role_id);

UPDATE hospitals SET hospital_password = 'local-hospital', host_name = 'localhost:8080/ralvovio', queue_name = 'receiveReferralService'
WHERE hospital_code = 'LOCAL' AND hospital_password IS NULL;

INSERT INTO hospitals (hospital_name, hospital_code, hospital_description, hospital_iscentralhub, hospital_isvirtualhospital,
                       creation_date, modified_date, hospital_password, host_name, queue_name)
SELECT 'Peer Hospital', 'PEER', 'Another hospital: this program on this machine', false, false, now(), now(),
       'local-hospital', 'localhost:8080/ralvovio', 'receiveReferralService'
WHERE NOT EXISTS (SELECT 1 FROM hospitals WHERE hospital_code = 'PEER');
-- referrals: the image transfer methods (IEP portal, BBRad, manual) and their offer at the first hospital.
INSERT INTO image_transfer_method (image_transfer_code, image_transfer_interface, description, max_hours) VALUES
  ('iep', 'com.ralvovio.emdt.imaging.iep.services.IEPImagingService', 'Image Exchange Portal', 24),
  ('bbradauto', 'com.ralvovio.emdt.imaging.bbrad.BBRadImagingInterface', 'BBRad automatic', 24),
  ('manual', NULL, 'Manual (CD or courier)', 72)
ON CONFLICT (image_transfer_code) DO NOTHING;

INSERT INTO image_transfer_mapping (hospital_id, is_preferred, image_transfer_method_id)
SELECT h.hospital_id, m.image_transfer_code = 'iep', m.id FROM hospitals h, image_transfer_method m
WHERE h.hospital_code = 'LOCAL' AND NOT EXISTS
  (SELECT 1 FROM image_transfer_mapping x WHERE x.hospital_id = h.hospital_id AND x.image_transfer_method_id = m.id);
-- jobs: the schedules of the background processes (Spring cron: second minute hour day month weekday)
INSERT INTO emdt_properties (property_key, property_value, property_description) VALUES
  ('emdt.scheduler.referral.reminder.cron', '0 0 7 * * *', 'Schedule of the reminders for referrals waiting for a response'),
  ('emdt.scheduler.acknowledgement.reminder.cron', '0 15 7 * * *', 'Schedule of the reminders for responses waiting for acknowledgement'),
  ('emdt.scheduler.image.transfer.delay.cron', '0 30 * * * *', 'Schedule of the notices of overdue image transfers'),
  ('emdt.scheduler.escalation.cron', '0 0 6 * * *', 'Schedule of the escalation e-mails'),
  ('emdt.scheduler.usage.report.cron', '0 0 1 1 * *', 'Schedule of the monthly usage report e-mail'),
  ('emdt.scheduler.calendar.reminder.cron', '0 */10 * * * *', 'Schedule of the calendar event reminders (every calendarreminderdate.time minutes)'),
  ('emdt.scheduler.pas.clinics.feed.cron', '0 0 2 * * *', 'Schedule of the clinics feed import from PAS'),
  ('emdt.scheduler.pas.update.cron', '0 0 3 * * *', 'Schedule of the patient refresh from PAS'),
  ('emdt.scheduler.reporting.export.cron', '0 0 1 * * *', 'Schedule of the export to the reporting database'),
  ('emdt.scheduler.iep.status.cron', '0 */15 * * * *', 'Schedule of the IEP image transfer status poll'),
  ('emdt.scheduler.pacs.status.cron', '0 */30 * * * *', 'Schedule of the PACS check for requested images'),
  ('emdt.scheduler.pas.cache.expiry.cron', '*/30 * * * * *', 'Schedule of the PAS query cache expiry')
ON CONFLICT (property_key) DO NOTHING;

-- patients area: the root of the forms tree, the EMDT form domain that the form designer builds the
-- form groups and forms under. The root has no parent, so its parent column must allow NULL.
ALTER TABLE afobject ALTER COLUMN afobject_parent DROP NOT NULL;

INSERT INTO afobject (afobject_type, afobject_name, afobject_label, afobject_domname, afobject_uniquestring,
                      afobject_creationdate, afobject_modifieddate)
SELECT 0, 'EMDT', 'EMDT', 'EMDT', '/EMDT', now(), now()
WHERE NOT EXISTS (SELECT 1 FROM afobject WHERE afobject_type = 0 AND afobject_domname = 'EMDT');
-- accounts and administration: the messaging switches of the system settings screen (one per
-- channel and one per event, keyed as MessagingEngine looks them up) and the events users can
-- subscribe to on the messaging screen. SMS and pager have no working channel, so they start off.
INSERT INTO system_options_key_value (sokv_systemkey, sokv_description, sokv_enabled, sokv_active, sokv_flaglevel) VALUES
  ('EMAIL', 'Messages by e-mail', true, true, 'GLOBAL'),
  ('INBOX', 'Messages in the inbox', true, true, 'GLOBAL'),
  ('SMS', 'Messages by SMS', false, true, 'GLOBAL'),
  ('PAGER', 'Messages by pager', false, true, 'GLOBAL'),
  ('IMAGE_TRANSFER_FAILED', 'Image transfer failed', true, true, 'EVENT'),
  ('REMINDER_ACK_RESPONSE', 'Reminder to acknowledge a referral', true, true, 'EVENT'),
  ('PAT_RESP_REMINDER', 'Reminder to respond to a referral', true, true, 'EVENT'),
  ('PAT_INFO_AMENDED', 'Patient information amended', true, true, 'EVENT'),
  ('REFERRAL_ACK', 'Referral acknowledged', true, true, 'EVENT'),
  ('RESPONSE_SENT', 'Response sent', true, true, 'EVENT'),
  ('IMAGE_ARRIVED', 'Images arrived', true, true, 'EVENT'),
  ('IMAGE_TRANSFER_DELAYED', 'Image transfer delayed', true, true, 'EVENT'),
  ('COMMENT_MADE', 'Comment made', true, true, 'EVENT'),
  ('PATIENT_REFERRED', 'Patient referred', true, true, 'EVENT'),
  ('TEST', 'Test message', true, true, 'EVENT'),
  ('NOTIFICATION_REPORT', 'Notification report', true, true, 'EVENT'),
  ('REFERAL_REMINDER_SEND_RESPONSE', 'Reminder to send a response', true, true, 'EVENT'),
  ('NEW_PATIENT_ARRIVAL', 'New patient arrived', true, true, 'EVENT'),
  ('RESPONSE_FOR_PATIENT_ARRIVED', 'Response for a patient arrived', true, true, 'EVENT')
ON CONFLICT (sokv_systemkey) DO NOTHING;

INSERT INTO messaging (messaging_key, messaging_description, isactive)
SELECT k, d, true FROM (VALUES
  ('IMAGE_TRANSFER_FAILED', 'Image transfer failed'),
  ('REMINDER_ACK_RESPONSE', 'Reminder to acknowledge a referral'),
  ('PAT_RESP_REMINDER', 'Reminder to respond to a referral'),
  ('PAT_INFO_AMENDED', 'Patient information amended'),
  ('REFERRAL_ACK', 'Referral acknowledged'),
  ('RESPONSE_SENT', 'Response sent'),
  ('IMAGE_ARRIVED', 'Images arrived'),
  ('IMAGE_TRANSFER_DELAYED', 'Image transfer delayed'),
  ('COMMENT_MADE', 'Comment made'),
  ('PATIENT_REFERRED', 'Patient referred'),
  ('TEST', 'Test message'),
  ('NOTIFICATION_REPORT', 'Notification report'),
  ('REFERAL_REMINDER_SEND_RESPONSE', 'Reminder to send a response'),
  ('NEW_PATIENT_ARRIVAL', 'New patient arrived'),
  ('RESPONSE_FOR_PATIENT_ARRIVED', 'Response for a patient arrived')) AS m(k, d)
WHERE NOT EXISTS (SELECT 1 FROM messaging WHERE messaging_key = m.k);

-- meetings area: the national MDT hub (the one virtual hospital the national MDT screens work under)
-- and the EMDT list of specialities that meeting schedules are made for, with the same codes as the list tumourGroup
-- that the invitation and follow-up mails and the pathway import name the speciality by.
INSERT INTO hospitals (hospital_name, hospital_code, hospital_description, hospital_iscentralhub, hospital_isvirtualhospital, creation_date, modified_date)
SELECT 'National MDT', 'NMDM', 'National MDT meetings', false, true, now(), now()
WHERE NOT EXISTS (SELECT 1 FROM hospitals WHERE hospital_isvirtualhospital);

INSERT INTO namedlist (nl_name, nl_domain, nl_creationdate, nl_modifieddate)
SELECT v.name, 'EMDT', now(), now() FROM (VALUES ('Speciality'), ('tumourGroup')) AS v(name)
WHERE NOT EXISTS (SELECT 1 FROM namedlist WHERE nl_name = v.name AND nl_domain = 'EMDT');

INSERT INTO pair (pair_first, pair_second, namedlist_id, child_index)
SELECT v.code, v.label, nl.nl_id, v.idx
FROM namedlist nl, (VALUES ('Lung', 'Lung', 0), ('Breast', 'Breast', 1), ('Colorectal', 'Colorectal', 2), ('UpperGI', 'Upper GI', 3),
                           ('Urology', 'Urology', 4), ('Skin', 'Skin', 5), ('Haematology', 'Haematology', 6)) AS v(code, label, idx)
WHERE nl.nl_name IN ('Speciality', 'tumourGroup') AND nl.nl_domain = 'EMDT'
  AND NOT EXISTS (SELECT 1 FROM pair p WHERE p.namedlist_id = nl.nl_id);
-- accounts and administration: the settings of webapp.properties that the program reads through WebApp.properties after the start, which the configuration screen replaces with these rows
INSERT INTO emdt_properties (property_key, property_value, property_description) VALUES
  ('server.url', 'http://localhost:8080/ralvovio/', 'Address of this program, used in the links of the mails and for the PDF pages'),
  ('emdt.notification.smtp.host', 'localhost', 'SMTP server of the notifications and account mails'),
  ('referrals.smtp.host', 'localhost', 'SMTP server of the referral mails'),
  ('emdt.referral.notification.email.from', 'emdt@localhost', 'Sender of the referral notifications'),
  ('imaging.sysadmin.notification.email.address', 'imaging@localhost', 'Imaging administrator told of image transfers'),
  ('enforce.strong.password', 'false', 'New users must have a strong password'),
  ('password.can.expire', 'false', 'Passwords of new users can expire'),
  ('password.minimum.length', '8', 'Shortest password'),
  ('password.include.numeric', 'true', 'Passwords must hold a digit'),
  ('ldap.authentication.service.isActivated', 'true', 'Logins can be checked against the directory'),
  ('ldap.domain.names', 'localdirectory', 'Directory domains offered at login (comma separated)'),
  ('futureMeetingsToCreate', '4', 'Meetings created ahead when a patient is moved to the next meeting'),
  ('emdt.meeting.invitation.from', 'emdt@localhost', 'Sender of the meeting invitations'),
  ('emdt.meeting.invitation.ical.uid.host', 'localhost', 'Host part of the calendar entry id of the invitations'),
  ('emdt.meeting.invitation.includePatientDetails', 'true', 'Meeting invitations carry the patient details'),
  ('emdt.meeting.invitation.attachJspToBeConvertedToPdf', 'meetings/MeetingSummary.jsp', 'Page under server.url made into the PDF of the invitations'),
  ('emdt.meeting.imaging.enabled', 'true', 'Imaging list in meetings'),
  ('emdt.referral.notification.elapsed.days', '2', 'Days before a referral waiting for a response is reminded'),
  ('emdt.acknowledgement.notification.elapsed.days', '2', 'Days before a response waiting for acknowledgement is reminded'),
  ('emdt.notification.invitation.from', 'emdt@localhost', 'Sender of the notifications and calendar reminders'),
  ('calendarreminderdate.time', '10', 'Minutes before a calendar event that its reminder is sent'),
  ('emdt.export.dbClass', 'org.postgresql.Driver', 'Driver of the reporting export database'),
  ('emdt.export.dbUrl', 'jdbc:postgresql://localhost:5432/emdt_reporting?stringtype=unspecified', 'Reporting export database'),
  ('emdt.export.dbUserID', 'emdt', 'User of the reporting export database'),
  ('emdt.export.dbPassword', 'emdt', 'Password of the reporting export database'),
  ('openquote', '"', 'Opening quote of table and column names in the export SQL'),
  ('closequote', '"', 'Closing quote of table and column names in the export SQL'),
  ('emdt.form.editor.upload.dir', '/tmp/emdt/notes/', 'Folder of the files uploaded with the notes'),
  ('comments.notes.upload.dir', '/tmp/emdt/comments/', 'Folder of the comment attachments'),
  ('webshare.folder.path', '/tmp/emdt/webshare/', 'Folder of the web-share files'),
  ('emdt.archive.xml.enabled', 'true', 'Patient records are archived as XML'),
  ('emdt.archive.xml.location', '/tmp/emdt/archive/', 'Folder of the patient XML archive'),
  ('emdt.meeting.pdfgenerate.fontUploadDirectory', '/usr/share/fonts/truetype/dejavu', 'Fonts of the PDF pages'),
  ('emdt.basingstoke.uniqueStringPath', '/EMDT/Referrals/', 'Prefix of the referral form paths'),
  ('referrals.imageview.folder.name', 'imageview', 'Folder of the referral images under the application'),
  ('referrals.print.folder', '/tmp/emdt-referrals-print/', 'Folder of the printed patient packs'),
  ('referrals.print.temp.folder', '/tmp/emdt-referrals-print-temp/', 'Working folder of the printed patient packs'),
  ('referrals.archive.JspFormDataConvertedTopdf', 'referrals/printFormView.jsp', 'Page under server.url made into the PDF of a referral form'),
  ('referrals.archive.patientDetails.JspFormDataConvertedTopdf', 'referrals/viewPatient.form', 'Page under server.url made into the PDF of the patient details')
ON CONFLICT (property_key) DO NOTHING;

-- referrals and imaging: the forms the code writes its notes under (plain text fields, one page and section each) and the pathway form group "Images and Reports" the imaging code looks forms up in.
INSERT INTO afobject (afobject_type, afobject_name, afobject_label, afobject_domname, afobject_uniquestring, afobject_parent, child_index,
                      afobject_halign, afobject_valign, afobject_labelalign, afobject_labeltype, afobject_alignment, afobject_creationdate, afobject_modifieddate)
SELECT 1, v.g, v.g, 'EMDT', '/EMDT/' || v.g, d.afobject_id,
       (SELECT coalesce(max(c.child_index), -1) FROM afobject c WHERE c.afobject_parent = d.afobject_id) + row_number() OVER (ORDER BY v.g),
       'left', 'top', 'left', 'text', 'horizontal', now(), now()
FROM afobject d, (VALUES ('Referrals'), ('Results')) AS v(g)
WHERE d.afobject_type = 0 AND d.afobject_domname = 'EMDT'
  AND NOT EXISTS (SELECT 1 FROM afobject x WHERE x.afobject_uniquestring = '/EMDT/' || v.g);

INSERT INTO afobject (afobject_type, afobject_name, afobject_label, afobject_domname, afobject_uniquestring, afobject_parent, child_index,
                      afobject_halign, afobject_valign, afobject_labelalign, afobject_labeltype, afobject_alignment, afobject_creationdate, afobject_modifieddate,
                      formdefinition_livestatus, formdefinition_primarykeyfield, formdefinition_show_notes, formdefinition_allow_notes_attachment,
                      formdefinition_allow_notification)
SELECT 2, v.f, v.f, 'EMDT', g.afobject_uniquestring || '/' || v.f, g.afobject_id,
       (SELECT coalesce(max(c.child_index), -1) FROM afobject c WHERE c.afobject_parent = g.afobject_id) + row_number() OVER (PARTITION BY g.afobject_id ORDER BY v.f),
       'left', 'top', 'left', 'text', 'horizontal', now(), now(), 1, md5(g.afobject_uniquestring || '/' || v.f), false, false, false
FROM afobject g, (VALUES ('Referrals', 'ReferralMetaData'), ('Referrals', 'ImageStatusUpdate'), ('Referrals', 'Response'),
                         ('Results', 'PathologyResults')) AS v(g, f)
WHERE g.afobject_type = 1 AND g.afobject_uniquestring = '/EMDT/' || v.g
  AND NOT EXISTS (SELECT 1 FROM afobject x WHERE x.afobject_uniquestring = g.afobject_uniquestring || '/' || v.f);

INSERT INTO afobject (afobject_type, afobject_name, afobject_label, afobject_domname, afobject_uniquestring, afobject_parent, child_index,
                      afobject_halign, afobject_valign, afobject_labelalign, afobject_labeltype, afobject_alignment, afobject_creationdate, afobject_modifieddate,
                      formpage_sectperrow)
SELECT 3, 'page1', 'page1', 'EMDT', d.afobject_uniquestring || '/page1', d.afobject_id, 0, 'left', 'top', 'left', 'text', 'horizontal', now(), now(), 2
FROM afobject d
WHERE d.afobject_type = 2 AND d.afobject_uniquestring IN ('/EMDT/Referrals/ReferralMetaData', '/EMDT/Referrals/ImageStatusUpdate',
                                                          '/EMDT/Referrals/Response', '/EMDT/Results/PathologyResults')
  AND NOT EXISTS (SELECT 1 FROM afobject x WHERE x.afobject_parent = d.afobject_id);

INSERT INTO afobject (afobject_type, afobject_name, afobject_label, afobject_domname, afobject_uniquestring, afobject_parent, child_index,
                      afobject_halign, afobject_valign, afobject_labelalign, afobject_labeltype, afobject_alignment, afobject_creationdate, afobject_modifieddate)
SELECT 4, 'section1', 'section1', 'EMDT', p.afobject_uniquestring || '/section1', p.afobject_id, 0, 'left', 'top', 'left', 'text', 'horizontal', now(), now()
FROM afobject p JOIN afobject d ON d.afobject_id = p.afobject_parent
WHERE p.afobject_type = 3 AND p.child_index = 0
  AND d.afobject_uniquestring IN ('/EMDT/Referrals/ReferralMetaData', '/EMDT/Referrals/ImageStatusUpdate',
                                  '/EMDT/Referrals/Response', '/EMDT/Results/PathologyResults')
  AND NOT EXISTS (SELECT 1 FROM afobject x WHERE x.afobject_parent = p.afobject_id);

INSERT INTO afobject (afobject_type, afobject_name, afobject_label, afobject_domname, afobject_uniquestring, afobject_parent, child_index,
                      afobject_halign, afobject_valign, afobject_labelalign, afobject_labeltype, afobject_alignment, afobject_creationdate, afobject_modifieddate,
                      formfield_inputtype, formfield_fieldtype, formfield_required, formfield_syncwithreference, formfield_defvalmode)
SELECT 5, v.f, v.f, 'EMDT', s.afobject_uniquestring || '/' || v.f, s.afobject_id,
       (SELECT coalesce(max(c.child_index), -1) FROM afobject c WHERE c.afobject_parent = s.afobject_id) + row_number() OVER (PARTITION BY s.afobject_id ORDER BY v.n),
       'left', 'top', 'left', 'text', 'horizontal', now(), now(), 1, 100, false, false, 0
FROM (VALUES ('/EMDT/Referrals/ReferralMetaData', 'ReferringUser', 1), ('/EMDT/Referrals/ReferralMetaData', 'ReferringHospitalCode', 2),
             ('/EMDT/Referrals/ReferralMetaData', 'ReferringHospitalName', 3), ('/EMDT/Referrals/ReferralMetaData', 'ReferredToUser', 4),
             ('/EMDT/Referrals/ReferralMetaData', 'ImageTransport', 5), ('/EMDT/Referrals/ReferralMetaData', 'ReferralDate', 6),
             ('/EMDT/Referrals/ReferralMetaData', 'ReferralTime', 7), ('/EMDT/Referrals/ReferralMetaData', 'ResponseDate', 8),
             ('/EMDT/Referrals/ReferralMetaData', 'ResponseTime', 9), ('/EMDT/Referrals/ReferralMetaData', 'AcknowledgementDate', 10),
             ('/EMDT/Referrals/ReferralMetaData', 'AcknowledgementTime', 11),
             ('/EMDT/Referrals/ImageStatusUpdate', 'ImageStatusCode', 1), ('/EMDT/Referrals/ImageStatusUpdate', 'ImageStatusDescription', 2),
             ('/EMDT/Referrals/ImageStatusUpdate', 'ImageStatusErrorDescription', 3), ('/EMDT/Referrals/ImageStatusUpdate', 'ReferringHospitalCode', 4),
             ('/EMDT/Referrals/ImageStatusUpdate', 'ImageTranport', 5), ('/EMDT/Referrals/ImageStatusUpdate', 'AccessionNumber', 6),
             ('/EMDT/Referrals/ImageStatusUpdate', 'PatientForename', 7), ('/EMDT/Referrals/ImageStatusUpdate', 'PatientSurname', 8),
             ('/EMDT/Referrals/ImageStatusUpdate', 'PatientNHSNumber', 9), ('/EMDT/Referrals/ImageStatusUpdate', 'PatientHospitalNumber', 10),
             ('/EMDT/Referrals/ImageStatusUpdate', 'PatientDateOfBirth', 11),
             ('/EMDT/Referrals/Response', 'title', 1), ('/EMDT/Referrals/Response', 'dateOfInformation', 2), ('/EMDT/Referrals/Response', 'Response', 3),
             ('/EMDT/Results/PathologyResults', 'LabOrderNumber', 1), ('/EMDT/Results/PathologyResults', 'SapMPI', 2),
             ('/EMDT/Results/PathologyResults', 'Hospital', 3), ('/EMDT/Results/PathologyResults', 'TestServiceID', 4),
             ('/EMDT/Results/PathologyResults', 'LTRSetID', 5), ('/EMDT/Results/PathologyResults', 'LTRID', 6),
             ('/EMDT/Results/PathologyResults', 'LTRName', 7), ('/EMDT/Results/PathologyResults', 'LTRResultStatus', 8),
             ('/EMDT/Results/PathologyResults', 'LTRResult', 9), ('/EMDT/Results/PathologyResults', 'BiopsyDate', 10),
             ('/EMDT/Results/PathologyResults', 'ReportCreateDate', 11), ('/EMDT/Results/PathologyResults', 'ReportEditDate', 12),
             ('/EMDT/Results/PathologyResults', 'DateReceived', 13), ('/EMDT/Results/PathologyResults', 'GPCons', 14),
             ('/EMDT/Results/PathologyResults', 'PatForename', 15), ('/EMDT/Results/PathologyResults', 'PatSurname', 16),
             ('/EMDT/Results/PathologyResults', 'PatGender', 17), ('/EMDT/Results/PathologyResults', 'PatAddress1', 18),
             ('/EMDT/Results/PathologyResults', 'PatPostcode', 19), ('/EMDT/Results/PathologyResults', 'PatDOB', 20),
             ('/EMDT/Results/PathologyResults', 'Source', 21), ('/EMDT/Results/PathologyResults', 'LabName', 22),
             ('/EMDT/Results/PathologyResults', 'LabTelNbr', 23)) AS v(form, f, n)
JOIN afobject d ON d.afobject_type = 2 AND d.afobject_uniquestring = v.form
JOIN afobject p ON p.afobject_parent = d.afobject_id AND p.child_index = 0
JOIN afobject s ON s.afobject_parent = p.afobject_id AND s.child_index = 0
WHERE NOT EXISTS (SELECT 1 FROM afobject x WHERE x.afobject_type = 5 AND x.afobject_name = v.f AND x.afobject_uniquestring LIKE v.form || '/%');

INSERT INTO pathway_groups (groupname, issystem) VALUES ('Images and Reports', true)
ON CONFLICT (groupname) DO NOTHING;
